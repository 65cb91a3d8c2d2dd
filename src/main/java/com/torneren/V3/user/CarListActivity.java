/*
 * Shows the user's car status and sends its single button to login, add-car or modify-car.
 * onCreate binds the views, then refreshCarState reads the login state and the first stored car
 * from UserPrefs. It keeps one of two layouts visible and sets carState through one of three show
 * methods. Add and modify open SelectCarActivity with request code 2. A RESULT_OK reply to that
 * request, or to request code 1, runs refreshCarState again so the screen shows the saved car.
 */
package com.torneren.V3.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneren.V3.TornerenBaseActivity;
import com.torneren.V3.R;
import com.torneren.V3.user.api.UserPrefs;
import com.torneren.V3.user.login.LoginActivity;
import com.torneren.V3.user.model.Car;
import com.torneren.V3.util.ViewUtil;
import com.torneren.V3.widget.TornerenHeadView;

/**
 * Shows the signed-in user's first car, or a prompt to log in or to add one. The submit button
 * acts on carState, which every branch of refreshCarState sets before any click can happen.
 */
public class CarListActivity
		extends TornerenBaseActivity
{
    private static final String TAG = "CarListActivity";

	private CarState carState;
	private TextView brandSeriesText;
	private TextView modelText;
	private TextView tipText;
	private ImageView tipPhoto;
	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_car_list);

		initViews();

		// Must run after initViews, because every show method writes into the view fields bound
		// there.
		refreshCarState();
	}

    private void initViews()
    {
        TornerenHeadView headView = ViewUtil.findView(this, R.id.head_view);
		headView.setLeftClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		brandSeriesText = ViewUtil.findView(this, R.id.id_carBrandSeries);
		modelText = ViewUtil.findView(this, R.id.id_carModel);
		tipText = ViewUtil.findView(this, R.id.id_tipText);
		tipPhoto = ViewUtil.findView(this, R.id.id_tipPhoto);
		submitButton = ViewUtil.findView(this, R.id.click_submit);
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (carState)
				{
					case NO_CAR:
						openAddCar();
						break;
					case HAD_CAR:
						openModifyCar();
						break;
					case NO_LOGIN:
						goToLogin();
						break;
					default:
				}
			}
		});
    }

	private void refreshCarState()
	{
		// Both layouts are made visible first so each branch only has to hide one. Without this, a
		// layout hidden by an earlier refresh would stay hidden. For example, layout_normal must
		// reappear after the first car is added.
		ViewUtil.setVisibility(this, R.id.layout_abnormal, View.VISIBLE);
		ViewUtil.setVisibility(this, R.id.layout_normal, View.VISIBLE);
		if (!UserPrefs.isLoggedIn(this))
		{
			ViewUtil.setVisibility(this, R.id.layout_normal, View.GONE);
			showNotLoggedInState();
		}
		else
		{
			Car car = UserPrefs.getFirstCar(this);
			if (car == null) {
                ViewUtil.setVisibility(this, R.id.layout_normal, View.GONE);
                showNoCarState();
            } else {
				ViewUtil.setVisibility(this, R.id.layout_abnormal, View.GONE);
				showCarState(car);
			}
		}
	}

	private void showNoCarState()
	{
		carState = CarState.NO_CAR;
		tipText.setText(R.string.car_tip_noCar);
		tipPhoto.setImageResource(R.mipmap.user_car_no_car);
		submitButton.setText(R.string.car_add);
	}

	private void showNotLoggedInState()
	{
		carState = CarState.NO_LOGIN;
		tipText.setText(R.string.car_tip_noLogin);
		tipPhoto.setImageResource(R.mipmap.user_car_not_login);
		submitButton.setText(R.string.login_instant);
	}

	private void showCarState(Car car)
	{
		carState = CarState.HAD_CAR;
		// A brand of "A" and a series of "B" display as "A B"; the model name goes to its own view
		// below.
		String brandSerise = car.getBrand_name() + " " + car.getSeries_name();
		brandSeriesText.setText(brandSerise);
		modelText.setText(car.getSpec_name());
		submitButton.setText(R.string.car_modify);
	}

	private void openModifyCar()
	{
		openSelectCar(SelectCarActivity.TYPE_MODIFY);
	}

	private void openAddCar()
	{
		openSelectCar(SelectCarActivity.TYPE_ADD);
	}

	private void openSelectCar(int addType)
	{
		Intent intent = new Intent(this, SelectCarActivity.class);
		intent.putExtra(SelectCarActivity.EXTRA_TYPE, addType);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		// Request code 2 is the one onActivityResult matches to refresh after an add or modify.
		startActivityForResult(intent, 2);
	}

	private void goToLogin()
	{
		LoginActivity.startLogin(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK leaves the screen unchanged, including the cancel that
		// SelectCarActivity returns after a failed save.
		switch (resultCode)
		{
			case RESULT_OK:
				switch (requestCode)
				{
					case 2:
                        refreshCarState();
						break;
					// Request code 1 refreshes and then falls into case 0, which only breaks, so
					// it acts the same as request code 2.
					case 1:
                        refreshCarState();
                    case 0:
                    default:
						break;
				}
				break;
			case RESULT_CANCELED:
			default:
				break;
		}
	}

	private enum CarState
	{
		HAD_CAR, NO_CAR, NO_LOGIN;
	}
}
