/*
 * Shows the same six-item circle menu as the main screen, built from the same label and icon
 * arrays, but a tap only shows a toast with that item's label. init finds the menu view by id, so
 * the layout from getLayoutId must already be set.
 */
package com.belmeza.bladema.activity;

import android.view.View;
import android.widget.Toast;

import com.belmeza.bladema.R;
import com.belmeza.bladema.utils.Tools;
import com.belmeza.bladema.view.CircleMenuLayout;

public class OperateMagActivity extends BaseActivity {

    private CircleMenuLayout mCircleMenuLayout;

    /**
     * pos from the menu indexes this array for the toast text, so it must hold an entry for each
     * icon in mItemImgs.
     */
    private String[] mItemTexts = new String[]{
            Tools.getString(R.string.user_management), Tools.getString(R.string.unit_management),
            Tools.getString(R.string.group_management), Tools.getString(R.string.device_management),
            Tools.getString(R.string.service_device_management), Tools.getString(R.string.Check_Updates)
    };
    private int[] mItemImgs = new int[]{
            R.drawable.bg_mag_account_selector, R.drawable.bg_mag_unit_selector,
            R.drawable.bg_mag_group_selector, R.drawable.bg_mag_device_selector,
            R.drawable.bg_mag_serverdevice_selector, R.drawable.bg_mag_update_selector,
    };

    @Override
    public void init() {
        mCircleMenuLayout = (CircleMenuLayout) findViewById(R.id.id_menulayout);
        mCircleMenuLayout.setMenuItemIconsAndTexts(mItemImgs, mItemTexts);

        mCircleMenuLayout.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener() {

            @Override
            public void itemClick(View view, int pos) {
                Toast.makeText(OperateMagActivity.this, mItemTexts[pos],
                        Toast.LENGTH_SHORT).show();

            }

            @Override
            public void itemCenterClick(View view) {

            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_operate_mag;
    }
}
