// Stand-in for the launcher badge library's Badges (com.github.arturogutierrez), which is not served here.
// The badge is shown by the home app (launcher), a host program. This stand-in finds the default home app
// and knows of no launcher that supports a badge, so it always throws and the caller's fallback runs.
package com.github.arturogutierrez;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public class Badges {

	public static void setBadge(Context context, int count) throws BadgesNotSupportedException {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
		if (info == null || info.activityInfo == null) {
			throw new BadgesNotSupportedException("no launcher");
		}
		throw new BadgesNotSupportedException("Badges are not supported by launcher " + info.activityInfo.packageName);
	}
}
