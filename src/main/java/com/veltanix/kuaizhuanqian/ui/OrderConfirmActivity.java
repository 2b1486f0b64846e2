/*
 * Order confirmation screen whose only behaviour is that tapping the address row opens
 * AddressListActivity.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.veltanix.ixiakan.R;

public class OrderConfirmActivity extends Activity {

    private Context context;

    private RelativeLayout addressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_confirm_activity);

        initViews();
    }

    public void initViews() {
        context = this;

        addressLayout = (RelativeLayout) findViewById(R.id.address);
        // Opens the address list with startActivity, so no chosen address is returned to this
        // screen.
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddressListActivity.class);
                startActivity(intent);
            }
        });
    }

}
