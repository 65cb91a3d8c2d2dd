/*
 * Walks the user through three steps, brand then series then model, each a fragment in one
 * container, and then returns or saves the chosen car. showStep hides every fragment, adds or
 * shows the one for the step, hands it the id picked in the previous step, and records
 * currentStep. Each select listener stores its pick in selectedCar and moves forward; the model
 * listener ends the flow. With type 0 the car goes back to the caller in result extras. With
 * TYPE_ADD or TYPE_MODIFY, SaveCarTask sends it through PassportApi, updates UserPrefs on success,
 * and closes the screen. Back steps to the previous fragment and closes only from step 0.
 */
package com.torneren.V3.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.dialog.InputDialog;
import com.torneren.V3.model.HttpResult;
import com.torneren.V3.more.setting.SettingCallback;
import com.torneren.V3.dialog.ConfirmLoadingDialog;
import com.torneren.V3.user.api.PassportApi;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.user.fragment.CarBrandFragment;
import com.torneren.V3.user.fragment.CarModelFragment;
import com.torneren.V3.user.fragment.CarSeriesFragment;
import com.torneren.V3.user.model.Car;
import com.torneren.V3.user.model.SelectCar;
import com.torneren.V3.util.AsyncTaskUtils;
import com.torneren.V3.util.helper.StringUtils;
import com.torneren.V3.widget.TornerenHeadView;
import com.torneren.V3.widget.TopToast;

public class SelectCarActivity
		extends TornerenBaseActivity
		implements View.OnClickListener, SettingCallback
{
	public final static String EXTRA_TYPE = "type";
	public final static int TYPE_ADD = 1;
	public final static int TYPE_MODIFY = 2;
    private final static String TAG = "SelectCarActivity";

	private BrandSelectListener brandListener;
	private SeriesSelectListener seriesListener;
	private SpecSelectListener specListener;

	private CarBrandFragment brandFragment;
	private CarSeriesFragment seriesFragment;
	private CarModelFragment specFragment;

	private SaveCarTask saveTask;

	private FragmentManager fragmentManager;
	private SelectCar selectedCar;
	private TornerenHeadView headView;

	/**
	 * Ranges from 0 to 2 and indexes the visible fragment: brand, series, then model.
	 */
	private int currentStep;
	/**
	 * Holds the id of the last brand or series picked; only the retry handler at step 2 reads it.
	 */
	private int selectedId;
	/**
	 * Is 0 when the extra is missing, which selects return-to-caller mode instead of saving.
	 */
	private int type;
	private ConfirmLoadingDialog loadingDialog;
	private TextView loadFailView;
	private InputDialog inputDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_car);

		fragmentManager = getSupportFragmentManager();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			type = bundle.getInt(EXTRA_TYPE, 0);
		}
		else
		{
			type = 0;
		}

		// Order matters. The listeners must exist before showStep hands them to the first
		// fragment. initViews sets headView and selectedCar, which showStep uses.
		initListeners();
		initViews();
		showStep(0);
	}

	public void showLoadFailed()
	{
		loadFailView.setVisibility(View.VISIBLE);
	}

	private void initViews()
	{
		selectedCar = new SelectCar();
		headView = (TornerenHeadView) findViewById(R.id.head_view);
		headView.setLeftClickListener(this);
        headView.setRightClickListener(this);

		loadFailView = (TextView) findViewById(R.id.tv_loadFail);
		loadFailView.setText(R.string.social_loadTip_loadDateEmpty);
		// Retry reloads the current step: step 1 with the chosen brand, step 2 with selectedId,
		// the series chosen last.
		loadFailView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadFailView.setVisibility(View.GONE);
				switch (currentStep)
				{
					case 0:
						brandFragment.loadBrands();
						break;
					case 1:
						seriesFragment.setBrandId(selectedCar.getBrand_id());
						break;
					case 2:
						specFragment.setSeriesId(selectedId);
						break;
				}
			}
		});
	}

    private void showCustomCarDialog() {
        // Skips showing the dialog once the activity is closing.
        if (isFinishing()) {
            return;
        }
        if (inputDialog == null) {
            inputDialog = new InputDialog(this);
            // The dialog reports typed names back through onNameChanged, since this activity is
            // its SettingCallback.
            inputDialog.setInputListener(this);
        }
        inputDialog.show();
        inputDialog.setTitleAndHints(R.string.car_edit_title, R.string.car_edit_series, R.string.car_edit_model);
        inputDialog.setErrorResIds(R.string.car_edit_series_tips, R.string.car_edit_model_tips);
    }

	private void showStep(int step)
	{
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Moving forward, such as from 0 to 1, slides left. Moving back or to the same step slides
		// right, which is what the first call from onCreate does, because 0 is not less than 0.
		if (currentStep < step)
		{
			transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		}
		else
		{
			transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
		}

		hideAllFragments(transaction);

		switch (step)
		{
			case 0:
				headView.setCenterStr(R.string.car_select_brand);
                headView.setRightDetialVisible(View.INVISIBLE);
				if (brandFragment == null)
				{
					brandFragment = new CarBrandFragment();
					brandFragment.setBrandListener(brandListener);
					transaction.add(R.id.fl_content_selectCar, brandFragment);
				}
				else
				{
					transaction.show(brandFragment);
				}
				break;
			case 1:
				headView.setCenterStr(R.string.car_select_series);
                headView.setRightDetialVisible(View.VISIBLE);
				if (seriesFragment == null)
				{
					seriesFragment = new CarSeriesFragment();
					seriesFragment.setSeriesListener(seriesListener);
					transaction.add(R.id.fl_content_selectCar, seriesFragment);
				}
				else
				{
					transaction.show(seriesFragment);
				}
				// Is called even when the fragment is reused, so a newly picked brand reloads the
				// series list. Stepping back from 2 to 1 reloads the same brand.
				seriesFragment.setBrandId(selectedCar.getBrand_id());
				break;
			case 2:
				headView.setCenterStr(R.string.car_select_model);
                headView.setRightDetialVisible(View.VISIBLE);
				if (specFragment == null)
				{
					specFragment = new CarModelFragment();
					specFragment.setModelListener(specListener);
					transaction.add(R.id.fl_content_selectCar, specFragment);
				}
				else
				{
					transaction.show(specFragment);
				}
				// Reads the series id from selectedCar. For a list pick it equals selectedId at
				// this point.
				specFragment.setSeriesId(selectedCar.getSeries_id());
				break;
			default:
				break;
		}
		transaction.commit();
		// Is updated only after the transaction, so the direction test above compared against the
		// old step.
		currentStep = step;
	}

	private void hideAllFragments(FragmentTransaction transaction)
	{
		if (brandFragment != null)
		{
			transaction.hide(brandFragment);
		}

		if (seriesFragment != null)
		{
			transaction.hide(seriesFragment);
		}

		if (specFragment != null)
		{
			transaction.hide(specFragment);
		}

	}

	private void initListeners()
	{
		brandListener = new BrandSelectListener()
		{
			@Override
			public void onSelected(int id, String name)
			{
				selectedCar.setBrand_name(name);
				selectedCar.setBrand_id(id);
				selectedId = id;
				showStep(1);
			}
		};

		seriesListener = new SeriesSelectListener()
		{
			@Override
			public void onSelected(int id, String name)
			{
				selectedCar.setSeries_name(name);
				selectedCar.setSeries_id(id);
				selectedId = id;
				showStep(2);
			}
		};
		specListener = new SpecSelectListener()
		{
			@Override
			public void onSelected(int id, String name)
			{
				selectedCar.setSpec_name(name);
				selectedCar.setSpec_id(id);
				switch (type) {
                    case 0:
                        Intent intent = new Intent();
                        // Brand, series and model names are joined with spaces, for example "A B
                        // C", alongside the three ids as separate extras.
                        intent.putExtra("car_text", selectedCar.getBrand_name()+" "+selectedCar.getSeries_name()+" "+selectedCar.getSpec_name());
                        intent.putExtra("brand_id", selectedCar.getBrand_id());
                        intent.putExtra("series_id", selectedCar.getSeries_id());
                        intent.putExtra("model_id", selectedCar.getSpec_id());
                        setResult(RESULT_OK, intent);
                        // close directly instead of stepping back
                        SelectCarActivity.super.finish();
                        break;
                    case TYPE_ADD:
                    case TYPE_MODIFY:
                        submitCar();
                        break;
                    default:
                        break;
                }

            }
		};
	}

	private void showLoading()
	{
		if (loadingDialog == null) {
            loadingDialog = new ConfirmLoadingDialog(this);
        }
		loadingDialog.show();
	}

	@Override
	public void finish()
	{
		// Hides the failure view so it does not carry over to the step being returned to.
		if (loadFailView.getVisibility() != View.GONE)
		{
			loadFailView.setVisibility(View.GONE);
		}
		// For example, back from step 2 shows step 1, which reloads the series for the brand
		// stored in selectedCar.
		if (currentStep != 0)
		{
			showStep(currentStep - 1);
		}
		else
		{
			super.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is consumed here so it steps through the fragments like the header button
		// does.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	private void submitCar()
	{
		// A pending save is cancelled before a new one starts, so only one SaveCarTask result
		// reaches handleSaveResult.
		if (saveTask != null)
		{
			saveTask.cancel(true);
			saveTask = null;
		}
		// Stays null for an add, and for a modify when no car is stored. editCar then receives a
		// null id.
		String carId = null;
		if (type == TYPE_MODIFY)
		{
			Car car = UserPrefs.getFirstCar(this);
			if (car != null)
			{
				carId = car.getCar_id();
			}
		}
		saveTask = new SaveCarTask();
		AsyncTaskUtils.execute(saveTask, new String[]{carId});
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.head_left_button:
				finish();
				break;
			case R.id.head_right_button:
				showCustomCarDialog();
				break;
			default:
				break;
		}
	}

	@Override
	public void onNameChanged(String series, String spec) {
	    selectedCar.setSeries_name(series);
        // Typed names have no list ids, so both ids are 0.
        selectedCar.setSeries_id(0);
        // In type 0 the typed model goes through specListener with id 0, so the result intent is
        // built the same way as for a list pick.
        if (type == 0) {
            specListener.onSelected(0, spec);
            return;
        }
        selectedCar.setSpec_name(spec);
        selectedCar.setSpec_id(0);
        submitCar();
	}

	/**
	 * Is left empty; this screen uses only the name callback.
	 */
	@Override
	public void onOptionSelected(int requestId, int position) {
	}


	public interface BrandSelectListener
	{
		void onSelected(int brandId, String brandName);
	}

	public interface SeriesSelectListener
	{
		void onSelected(int seriesId, String seriesName);
	}

	public interface SpecSelectListener
	{
		void onSelected(int specId, String specName);
	}

	private class SaveCarTask
			extends AsyncTask<String, Void, HttpResult>
	{
        /**
         * Is kept so that onPostExecute can pass the edited car's old id to UserPrefs.updateCarId.
         */
        private String carId;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
            showLoading();
		}

		@Override
		protected HttpResult doInBackground(String... params)
		{
			return sendSaveRequest(params);
		}

		@Override
		protected void onPostExecute(HttpResult httpResult)
		{
			handleSaveResult(httpResult);
		}

		protected HttpResult sendSaveRequest(String... params)
		{
		    carId = params[0];
			if (type == TYPE_ADD)
			{
				return PassportApi.addCar(selectedCar);
			}
			else if (type == TYPE_MODIFY)
			{
				return PassportApi.editCar(carId, selectedCar);

			}
			// Returns null for any type other than add or modify that reaches submitCar through
			// onNameChanged. handleSaveResult then treats it as a failure.
			return null;
		}

		protected void handleSaveResult(HttpResult result)
		{
			super.onPostExecute(result);
			// Dismisses the loading dialog only while the activity is still running.
			if (!isFinishing() && loadingDialog != null)
			{
				loadingDialog.dismiss();
			}

			// Success needs code 0 and non-empty data. The data is handed to UserPrefs as the new
			// car for an add, or with the old id for a modify.
			if (result != null && result.getCode() == 0 && !StringUtils.isEmpty(result.getData()))
			{

				if (type == TYPE_MODIFY)
				{
					UserPrefs.updateCarId(SelectCarActivity.this, result.getData(), carId);
				}
				else if (type == TYPE_ADD)
				{
					UserPrefs.addCarFromJson(SelectCarActivity.this, result.getData());
				}
			    // Is set only on success, so CarListActivity refreshes only when something was
			    // saved.
			    setResult(RESULT_OK);
			}

			// Closes on success and failure alike. On failure no result was set, so the caller
			// gets RESULT_CANCELED.
			SelectCarActivity.super.finish();
			if (result != null && !StringUtils.isEmpty(result.getMsg()))
			{
				// Any server message is shown, and the second argument is true only when the code
				// is 0.
				TopToast.showMessage(result.getMsg(), result.getCode() == 0);
			}
		}

	}
}
