/*
 * Supplies the pages of a pager for choosing a size and a quantity, and drops to one page when
 * only one choice is left. The constructor stores its inputs and sets the two flags once, and
 * getItem, getCount and getPageTitle all read those flags, so the page, count and title stay in
 * step: a fixed size leaves only the quantity page, and quantity mode 1 leaves only the size page.
 */
package com.selbedex.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.selbedex.android.fragment.QuantityOptionsFragment;
import com.selbedex.android.fragment.SizeOptionsFragment;
import com.selbedex.android.model.SizeOption;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

@EvdezoInclude
public class TabsPagerAdapter extends FragmentPagerAdapter {
    private static final String[] TAB_TITLES = new String[]{"Size", "Quantity"};
    private int pageCount;
    private int quantity;
    private int selectedSizeId;
    private int quantityMode;
    private boolean isSingleQuantity;
    private boolean isSingleSize;
    private SizeOption[] sizeOptions;
    public TabsPagerAdapter(int quantity,int selectedSizeId, int quantityMode, SizeOption[] sizeOptions, FragmentManager fm) {
        super(fm);
        this.quantity = quantity;
        this.quantityMode = quantityMode;
        this.selectedSizeId = selectedSizeId;
        this.sizeOptions = sizeOptions;
        pageCount = TAB_TITLES.length;
        initFlags();
    }

    // Shows only one tab when the size is already fixed or the quantity mode is 1.
    private void initFlags() {
        // Size is tested first, so when both conditions hold only the quantity page shows; a null
        // sizeOptions array throws here.
        if(sizeOptions.length == 1 && sizeOptions[0].getId() == selectedSizeId) {
            isSingleSize = true;
        } else if (quantityMode == 1) {
            isSingleQuantity = true;
        }
    }
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // In single-page mode position 0 is the only page and holds whichever page the
                // flags leave.
                if(isSingleSize || isSingleQuantity) {
                    if(isSingleSize) {
                        return new QuantityOptionsFragment(quantityMode, quantity);
                    }
                    return new SizeOptionsFragment(sizeOptions, selectedSizeId);
                }
                Log.d("Sam","SizeOptionsFragment-returned");
                return new SizeOptionsFragment(sizeOptions, selectedSizeId);
            case 1:
                    Log.d("Sam","QuantityOptionsFragment-returned");
                    return new QuantityOptionsFragment(quantityMode, quantity);
            }
        // Positions other than 0 and 1 yield null; getCount keeps the pager inside that range.
        return null;
    }

    @Override
    public int getCount() {
        if(isSingleQuantity || isSingleSize) {
            return 1;
        }
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(isSingleSize) {
            return TAB_TITLES[1];
        } else if (isSingleQuantity) {
            return TAB_TITLES[0];
        }
        // With two pages, position 0 gives "Size" and 1 gives "Quantity"; the modulo by pageCount
        // (2) wraps larger positions, so 3 gives "Quantity".
        return TAB_TITLES[position % pageCount];
    }
}
