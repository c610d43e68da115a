package com.dalmevik;

/**
 * Holds fixed contact, sharing and location text for the salon as public constants, so other code
 * reads them without creating an instance.
 */
public class SalonDetail {

	public static final String EMAIL = "info@sunnyglow.example";
	public static final String CONTACT_NO = "01000000000";
	public static final String SHARETEXT = "Sunny Glow Salon \u2013 www.sunnyglow.example \n\nWE LOOK FORWARD TO WELCOMING YOU TO SUNNY GLOW SALON SOON! \n\n1 Sample Road, Exampletown AB1 2CD";
	public static final String LATITUDE = "0.0000000";
	public static final String LONGITUDE = "0.000000";
	public static final String ADDRESS = "Sunny Glow Salon, 1 Sample Road, Exampletown AB1 2CD";

}
