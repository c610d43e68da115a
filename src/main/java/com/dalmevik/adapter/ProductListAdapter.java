/*
 * Lists products from seven parallel lists indexed by row position, showing name, price and image,
 * and sends the tapped product to Frag_Products. Each buy button carries its row position as a
 * tag. Its click handler gathers that position's value from every list into a new map with fixed
 * keys and calls frag.AddProduct with it. getCount is the size of lstProducts, so the other lists
 * must be at least that long. Images come through Picasso, with the bundled no_image picture for
 * empty or failing URLs.
 */
package com.dalmevik.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmevik.Frag_Products;
import com.dalmevik.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class ProductListAdapter extends BaseAdapter {
    private final Context _context;
    private static LayoutInflater _inflater;
    private List<String> lstProducts;
    private List<String> lstPrice;
    private List<String> lstId;
    private Frag_Products frag;
    private List<String> lstImg;
    private List<String> lstAllowLoyaltyPoint;
    private List<String> lstQunatity;
    private List<String> lstMaxloyalityPoint;
    public ProductListAdapter(Frag_Products frag, Context context, List<String> lstProducts, List<String> lstPrice, List<String> lstId,
                              List<String> lstImg, List<String> lstAllowLoyaltyPoint, List<String> lstQunatity, List<String> lstMaxloyalityPoint) {
        this._context = context;
        this.lstProducts = lstProducts;
        this.lstPrice = lstPrice;
        this.lstId = lstId;
        this.lstImg = lstImg;
        this.lstAllowLoyaltyPoint = lstAllowLoyaltyPoint;
        this.lstQunatity = lstQunatity;
        this.lstMaxloyalityPoint = lstMaxloyalityPoint;
        this.frag = frag;

        this._inflater = (LayoutInflater) _context.getSystemService(_context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return lstProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View currentView = convertView;
        // A new row is inflated only when there is no recycled view to reuse.
        if (convertView == null) {
            currentView = _inflater.inflate(R.layout.list_products, parent, false);
        }
        currentView.setId(position);

        TextView txtProductTitle = (TextView) currentView.findViewById(R.id.txt_productTitle);
        TextView txtProductAmount = (TextView) currentView.findViewById(R.id.txt_ProductAmount);
        ImageView imgProduct = (ImageView) currentView.findViewById(R.id.img_product);
        final Button txtBtn_Buy = (Button) currentView.findViewById(R.id.btnbuy);

        // The tag is an Integer here; onClick turns it back through toString and parseInt, e.g. 4
        // becomes "4" and then 4.
        txtBtn_Buy.setTag(position);



        txtBtn_Buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reading the position from the tag rather than the captured parameter keeps a
                // recycled button tied to the row it now shows.
                int position = Integer.parseInt(v.getTag().toString());

                // fieldName and fieldValue are paired by index, so a new field must go at the same
                // place in both arrays.
                String[] fieldName = {"productId", "productName", "productPrice", "productImage", "AllowLoyalityPoint", "Qunatity", "MaxloyalityPoint"};
                String[] fieldValue = {lstId.get(position), lstProducts.get(position), lstPrice.get(position),lstImg.get(position),
                        lstAllowLoyaltyPoint.get(position), lstQunatity.get(position), lstMaxloyalityPoint.get(position)};
                // A new map is built on each click, so values from an earlier tap do not carry
                // into the one passed to AddProduct.
                HashMap<String,String> dataHash = new HashMap<String, String>();
                for ( int i=0; i<fieldName.length; i++  ) {
                    Log.v("here ", fieldName[i]);
                    dataHash.put(fieldName[i], fieldValue[i]);
                }

                frag.AddProduct(dataHash);
            }
        });

        txtProductTitle.setText(lstProducts.get(position));
        // Prefixes the price with "Price : " and the pound sign, e.g. "9.99" shows as "Price :
        // £9.99".
        txtProductAmount.setText("Price : " + "\u00A3"+ lstPrice.get(position));

        String imgUrl = lstImg.get(position);
        // Only the exact empty string takes this branch; a whitespace-only URL goes down the
        // network path instead.
        if(imgUrl.equals("")){
            Picasso.with(_context)
                    .load(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .into(imgProduct, new Callback.EmptyCallback() {
                        @Override public void onSuccess() {
                        }

                        @Override public void onError() {
                        }
                    });

        }else {
            // Spaces are percent-encoded, so "my img.png" is requested as "my%20img.png"; other
            // characters are left as they are.
            System.out.println("Image Url "+imgUrl.replaceAll(" ","%20"));
            Picasso.with(_context)
                    .load(imgUrl.replaceAll(" ","%20"))
                    .error(R.drawable.no_image)
                    .into(imgProduct, new Callback.EmptyCallback() {
                        @Override public void onSuccess() {
                        }

                        @Override public void onError() {
                        }
                    });
        }

        return currentView;
    }

    public static class ViewHolder {

    }
}
