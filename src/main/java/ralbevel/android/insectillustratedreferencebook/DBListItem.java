/*
 * Holds one product row's five text columns plus its decoded picture for the list adapter.
 */
package ralbevel.android.insectillustratedreferencebook;

import android.graphics.Bitmap;

public class DBListItem {
    public Bitmap image;
    public String s_filename;
    public String s_title;
    public String s_explanation;
    public String s_category;
    public String s_index;
}
