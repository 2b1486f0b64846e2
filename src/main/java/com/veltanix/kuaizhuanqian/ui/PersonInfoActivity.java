/*
 * Personal-information screen with three rows (industry, education, monthly income); one shared
 * click listener opens the matching editor activity for each.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.veltanix.ixiakan.R;

public class PersonInfoActivity extends Activity {

    private RelativeLayout industryLayout;

    private RelativeLayout educationLayout;

    private RelativeLayout monthlyIncomeLayout;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_info_activity);
        initViews();
    }

    /**
     * Must run after setContentView, since findViewById looks the rows up in the inflated layout;
     * context is set here for the listener's Intents.
     */
    public void initViews() {
        context = this;
        industryLayout = (RelativeLayout)findViewById(R.id.industry);
        educationLayout = (RelativeLayout)findViewById(R.id.education);
        monthlyIncomeLayout = (RelativeLayout)findViewById(R.id.monthly_income);

        industryLayout.setOnClickListener(clickListener);
        educationLayout.setOnClickListener(clickListener);
        monthlyIncomeLayout.setOnClickListener(clickListener);
    }

    /**
     * A single listener serves all three rows and branches on the clicked view's id. The editor
     * screens are opened with startActivity, not for a result, so this screen receives nothing
     * back from them. Any other view given this listener does nothing, because the switch has no
     * default branch.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.industry:
                    Intent industryIntent = new Intent(context, IndustryActivity.class);
                    startActivity(industryIntent);
                    break;
                case R.id.education:
                    Intent educationIntent = new Intent(context, EducationActivity.class);
                    startActivity(educationIntent);
                    break;
                case R.id.monthly_income:
                    Intent monthlyIncomeIntent = new Intent(context, MonthlyIncomeActivity.class);
                    startActivity(monthlyIncomeIntent);
                    break;
            }
        }
    };


}
