/*
 * Pairs an ImageView with a TextView for one list or grid cell.
 */
package com.Xt.WawaCartoon;

import android.widget.ImageView;
import android.widget.TextView;

class AdapterItem {
    ImageView image;
    TextView name;
}
