/*
 * Lets the user swipe through registered widget styles and pick one for the app widgets. A pager
 * shows one WidgetFragment per registry entry, and its scroll callback drives a position strip
 * that fades in on touch and fades out after a timeout through a Handler. On creation the pager
 * opens on the saved style, or on the default style if the saved one is missing. Tapping the
 * toolbar either shows the premium upgrade dialog or saves the style, refreshes every installed
 * widget and closes.
 */
package app.medicalid.activities;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.m;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import app.medicalid.MedicalId;
import app.medicalid.R;
import app.medicalid.dialogs.UpgradePremiumDialog;
import app.medicalid.fragments.WidgetFragment;
import app.medicalid.lockscreen.IntentFactory;
import app.medicalid.util.PackageUtils;
import app.medicalid.view.PagerPositionStrip;

import java.util.List;

public class WidgetChooserActivity extends ProfileActivity
{
	private ViewPager pager;
	private PagerPositionStrip positionStrip;
	private List<WidgetRegistry.WidgetInfo> widgetStyles;

	private Handler handler = new Handler();
	/**
	 * Posted on the handler by setStripVisible to fade the strip out later; the same instance is
	 * used so removeCallbacks can cancel it.
	 */
	private Runnable hideStripRunnable = new Runnable()
	{
		@Override
		public final void run()
		{
			setStripVisible(false, 0);
		}
	};

	/**
	 * Any pending hide is cancelled first. The fade runs now when showing or when hideTimeout is
	 * zero or negative, and a positive timeout schedules a later hide. For example, (false, 10000)
	 * does nothing now and fades out after 10 seconds, while (true, -1) shows the strip with no
	 * hide scheduled.
	 */
	private void setStripVisible(boolean visible, int hideTimeout)
	{
		handler.removeCallbacks(hideStripRunnable);

		if (visible || hideTimeout <= 0)
		{
			positionStrip.animate().cancel();
			positionStrip.animate().alpha(visible ? 1.0f : 0.0f)
					.setDuration(getResources()
							.getInteger(android.R.integer.config_shortAnimTime));
		}

		if (hideTimeout > 0)
		{
			handler.postDelayed(hideStripRunnable, hideTimeout);
		}
	}

	private final class WidgetPagerAdapter extends m
	{
		public WidgetPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public final Fragment a(int position)
		{
			return WidgetFragment.newInstance(position);
		}

		@Override
		public final int c()
		{
			// The page count follows the registry list, so the pager has one page per widget
			// style.
			return widgetStyles.size();
		}
	}

	@Override
	protected final int getLayoutResId()
	{
		return R.layout.activity_widget_chooser;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		PackageUtils.setup(this);
		widgetStyles = MedicalId.widgetRegistry.widgets;

		WidgetPagerAdapter adapter = new WidgetPagerAdapter(getSupportFragmentManager());
		this.pager = (ViewPager) findViewById(R.id.pager_widget_style);
		this.pager.setAdapter(adapter);
		this.pager.a(new ViewPager.h()
		{
			@Override
			public final void a(int i, float v)
			{
				// The page index plus the fractional offset lets the strip track the swipe
				// smoothly; for example, halfway from page 2 to 3 gives 2.5.
				positionStrip.setPosition(i+v);
			}

			@Override
			public final void b(int i)
			{
			}
		});
		this.pager.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public final boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getActionMasked())
				{
					case MotionEvent.ACTION_DOWN:
						// While a finger is down the strip stays visible with no scheduled hide.
						setStripVisible(true, -1);
						break;

					case MotionEvent.ACTION_UP:
						setStripVisible(false, 10000);
						v.performClick();
						break;

					default:
						break;
				}

				// Returning false leaves the event to the pager, so swiping still works.
				return false;
			}
		});

		// Select pager item for chosen widget by default
		WidgetRegistry registry = MedicalId.widgetRegistry;
		int currentWidgetId = settings.getWidgetStyleId();
		int selectedPosition = 0;
		int defaultPosition = 0;

		// A linear scan that stops at the saved style and remembers where the default style was
		// seen. With ids [5, 7, 9], default 7 and saved 3, nothing matches, so position 1 is
		// chosen. An empty list leaves position 0.
		while (true)
		{
			if (selectedPosition >= registry.widgets.size())
			{
				selectedPosition = defaultPosition;
				break;
			}

			if (registry.widgets.get(selectedPosition).id == currentWidgetId)
			{
				break;
			}

			if (registry.widgets.get(selectedPosition).id == WidgetRegistry.getDefaultWidgetId())
			{
				defaultPosition = selectedPosition;
			}

			selectedPosition++;
		}

		this.pager.setCurrentItem(selectedPosition);

		findViewById(R.id.toolbar_custom).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				int position = pager.getCurrentItem();
				WidgetRegistry.WidgetInfo info = MedicalId.widgetRegistry.getWidget(position);
				int widgetId = info.id;
				boolean isFree = info.type == WidgetRegistry.WidgetInfo.WidgetStyleType.FREE;

				// Non-free styles are blocked only in the free version; the choice is not saved in
				// that case.
				if (MedicalId.isFreeVersion() && !isFree)
				{
					UpgradePremiumDialog.show(
							WidgetChooserActivity.this,
							UpgradePremiumDialog.UpgradeReason.WIDGETS);
				}
				else
				{
					settings.setWidgetStyleId(widgetId);

					Context context = getApplicationContext();
					AppWidgetManager appWidgetManager =
							AppWidgetManager.getInstance(context);

					// Every installed widget is rebuilt so the new style shows without waiting for
					// the next update.
					for (int elem : IntentFactory.getWidgetIds(context))
					{
						appWidgetManager.updateAppWidget(elem,
								IntentFactory.createRemoteViews(context));
					}

					finish();
				}
			}
		});
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Drops any pending hide so the runnable does not touch the strip after destruction.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		positionStrip = (PagerPositionStrip) findViewById(R.id.pager_position_strip);
		positionStrip.setPageCount(widgetStyles.size());
		// The strip starts invisible and fades in, then hides after 10 seconds unless the user
		// touches the pager.
		positionStrip.setAlpha(0.0f);
		setStripVisible(true, 10000);
	}
}
