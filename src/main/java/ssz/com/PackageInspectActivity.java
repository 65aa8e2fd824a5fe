/*
 * Shows one package, found by the "package" extra, with its name, its cost and its figure rows,
 * and sells the package through in-app billing. A buy click makes a new billing helper and, once
 * setup succeeds, starts the purchase flow for the package's unique name. The flow's result comes
 * back to onIabPurchaseFinished, which marks the package purchased and refreshes the rows so their
 * buttons change. Row button clicks are handled by FigureRowsActivity.
 */
package ssz.com;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import billing.util.IabHelper;
import billing.util.IabResult;
import billing.util.Purchase;

/**
 * A package's figures and its buy button; a paid purchase marks all its figures purchased.
 */
public class PackageInspectActivity extends FigureRowsActivity implements
		IabHelper.OnIabPurchaseFinishedListener {

	/**
	 * The request code under which the purchase flow's result is sent back to this activity.
	 */
	private static final int PURCHASE_REQUEST = 10001;

	private models.Package mPackage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_package_inspect);

		mPackage = models.Package.getPackageByName(getIntent().getStringExtra("package"));
		((TextView) findViewById(R.id.list_header_text)).setText(mPackage.getName());
		((TextView) findViewById(R.id.header_buy)).setText(String.valueOf(mPackage.getCost()));
		mListView = (ListView) findViewById(R.id.figure_list);
		mListView.setAdapter(new PackageFigureListAdapter(this, mPackage.getName()));
	}

	public void packageBuyButtonClickHandler(View v) {
		final IabHelper billingHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		// Setup finishes asynchronously, so the purchase can only start inside this callback.
		billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				// If setup fails, the click ends silently and no purchase flow starts.
				if (result.isSuccess()) {
					billingHelper.launchPurchaseFlow(PackageInspectActivity.this,
							mPackage.getUniqueName(), PURCHASE_REQUEST,
							PackageInspectActivity.this);
				}
			}
		});
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		// Both checks are needed: a successful result for another product id must not unlock this
		// package.
		if (result.isSuccess() && info.getSku().equals(mPackage.getUniqueName())) {
			mPackage.setIsPurchased(true, this, true);
			((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
		}
	}
}
