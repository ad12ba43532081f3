/*
 * Shows one editable row per month of rent paid and returns the edited list together with a total.
 * onCreate reads the RentPaid list from the RENT_PAID extra and the canDeclare flag, and
 * createView adds one row per entry through getBodyLayout. Each row's text watchers write edits
 * straight back into the same RentPaid object held in rentPaid. onUpdateClick then sums that list
 * and sends the total and the list back to the caller through setResult.
 */
package crystal.mobilewallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import crystal.mobilewallet.eip.beans.RentPaid;
import crystal.util.ViewHolderMap;
import crystal.views.AmountEditText;

import java.util.ArrayList;
import java.util.List;

public class HouseRentPaidActivity extends Activity {

    View bodyLayoutView = null;
    private ViewGroup layout;
    private List<View> monthViews = new ArrayList<View>();
    private double totalMetroRentPaid;
    /**
     * Intent extra key; when the extra is absent, getBooleanExtra defaults it to true, so editing
     * is allowed.
     */
    protected static final String CAN_DECLARE = "canDeclare";
    private boolean CanDeclare;
    double pass_value;
    /**
     * Shared by the row watchers and onUpdateClick: edits change these objects, and the same list
     * is returned to the caller.
     */
    private ArrayList<RentPaid> rentPaid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.house_rent_base_layout);
        layout = (ViewGroup) findViewById(R.id.layout);
        rentPaid = getIntent().getParcelableArrayListExtra("RENT_PAID");
        CanDeclare = getIntent().getBooleanExtra(CAN_DECLARE, true);
        createView(rentPaid);

    }

    private void createView(ArrayList<RentPaid> rentpaid) {
        ArrayList<RentPaid> rentpaidData = rentpaid;

        for (RentPaid paid : rentpaidData) {
            layout.addView(getBodyLayout(layout, paid));
        }
        // With declaring off, the update button does nothing, so the only way out is back, which
        // finishes without setting a result.
        if (!CanDeclare)
            findViewById(R.id.buttonUpdate).setClickable(false);
        else {
            findViewById(R.id.buttonUpdate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUpdateClick();
                }
            });
        }
        findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Inflates one month row without attaching it to the parent; createView adds it.
     */
    private View getBodyLayout(ViewGroup parent, final RentPaid rentpaid) {
        bodyLayoutView = getLayoutInflater().inflate(R.layout.house_rent_paid_layout, parent, false);
        ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(bodyLayoutView);
        final AmountEditText metroRent = (AmountEditText) viewHolderMap.getView(R.id.metroRentPaidEd);
        final AmountEditText nonMetroRent = (AmountEditText) viewHolderMap.getView(R.id.nonMetroRentPaidEd);
        // Every row reuses the same view ids, so restoring saved state would copy one row's text
        // into all rows; turning it off keeps each row showing its own RentPaid values.
        metroRent.setSaveEnabled(false);
        nonMetroRent.setSaveEnabled(false);

        viewHolderMap.getTextView(R.id.monthNameText).setText(rentpaid.getMonth());
        metroRent.setValue((rentpaid.getMetroPaid()));
        nonMetroRent.setValue(rentpaid.getNonMetroPaid());

        if (!CanDeclare) {
            // Removing the key listener makes the fields read-only while they still show the
            // amounts.
            metroRent.setKeyListener(null);
            nonMetroRent.setKeyListener(null);
        } else {
            metroRent.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int st, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    // Runs after every change, so the bean follows the field as the user types and
                    // no separate save step is needed before update.
                    rentpaid.setMetroPaid(metroRent.getAmount());
                }
            });

            nonMetroRent.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int st, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    rentpaid.setNonMetroPaid(nonMetroRent.getAmount());
                }
            });

        }
        monthViews.add(bodyLayoutView);

        return (bodyLayoutView);
    }

    public void showToast()
    {
        Toast.makeText(getBaseContext(), "Updation Disabled", Toast.LENGTH_LONG).show();
    }

    private void onUpdateClick() {
        // The field holds the previous total, so it is reset first. Example: months with metro
        // 5000 and non-metro 0, then metro 0 and non-metro 3000, then metro 2000 and non-metro
        // 1000 sum to 5000 + 3000 + 2000 = 10000. A month's non-metro value is ignored once its
        // metro value is above zero.
        totalMetroRentPaid = 0;
        // Each month counts its metro rent if any, otherwise its non-metro rent
        for (RentPaid paid : rentPaid) {
            if (paid.getMetroPaid() > 0) {
                totalMetroRentPaid = totalMetroRentPaid + paid.getMetroPaid();


            } else {
                totalMetroRentPaid = totalMetroRentPaid + paid.getNonMetroPaid();

            }

        }
        Intent returnIntent = new Intent();
        // The caller reads the total under "result" and the edited list under RENT_PAID.
        returnIntent.putExtra("result", totalMetroRentPaid);
        returnIntent.putParcelableArrayListExtra("RENT_PAID", rentPaid);
        setResult(RESULT_OK, returnIntent);
        finish();

    }
}
