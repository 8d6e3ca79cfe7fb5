package com.dradazo.gbrowser.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dradazo.gbrowser.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Floating menu: the main button (fab_main) opens and closes the other children, its sub items.
 * A sub item set not to show stays hidden while the menu is open.
 */
public class FloatingMenu extends LinearLayout {
    private final Set<View> hiddenItems = new HashSet<>();
    private boolean open;

    public FloatingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.fab_main).setOnClickListener(v -> {
            open = !open;
            showSubItems();
        });
    }

    public void closeFabSubItems() {
        open = false;
        showSubItems();
    }

    public void setSubItemsShow(View item, boolean show) {
        if (show) {
            hiddenItems.remove(item);
        } else {
            hiddenItems.add(item);
        }
        showSubItems();
    }

    private void showSubItems() {
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            if (item.getId() != R.id.fab_main) {
                item.setVisibility(open && !hiddenItems.contains(item) ? VISIBLE : GONE);
            }
        }
    }
}
