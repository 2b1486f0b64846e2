/*
 * Reuses ViewRecordListActivity's screen and list, changing only the title text and the request
 * that loads the rows.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.dto.HomeDto;
import com.veltanix.kuaizhuanqian.net.AppConstants;
import com.veltanix.kuaizhuanqian.net.AppUtils;
import com.veltanix.kuaizhuanqian.net.ObjectRequestTask;

/**
 * 收藏: the stored "UserID"'s collected products, listed and opened as the view records are.
 */
public class CollectListActivity extends ViewRecordListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.record_list_title)).setText("收藏");
	}

	@Override
	public void loadRecords() {
		// Sends SCList with the stored "UserID". The handler is the inherited field, so the
		// HomeDto reply is processed by the parent's code exactly as its own request would be.
		new ObjectRequestTask<HomeDto>(this, HomeDto.class, handler).execute(new String[] {
				AppConstants.appUrl + "function=SCList&uid=" + AppUtils.getPrefString(this, "UserID")});
	}
}
