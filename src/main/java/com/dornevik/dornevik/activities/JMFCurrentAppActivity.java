/*
 * Builds and updates the current app's screen. Each rebuild creates a fresh scroll view and
 * background layout, asks native code for a map describing the page at the available size, then
 * sizes the scroll area, paints the background and creates a view for each described control,
 * recording named ones in the shared controls map. The static entry points look up a control by
 * step name in that map and post the change to the UI thread, tagging the control with a data
 * revision. The static state is set in onCreate, so the static methods depend on it having run
 * first.
 */
package com.dornevik.dornevik.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dornevik.dornevik.controls.BackgroundLayout;
import com.dornevik.dornevik.controls.JMFFancyTextboxStep;
import com.dornevik.dornevik.controls.JMFGrid;
import com.dornevik.dornevik.controls.JMFGroupBox;
import com.dornevik.dornevik.controls.JMFScrollView;
import com.dornevik.dornevik.controls.JMFShape;
import com.dornevik.dornevik.controls.Updateable;
import com.dornevik.dornevik.controls.WaitingDialog;
import com.dornevik.dornevik.util.MFHashMap;
import com.dornevik.dornevik.util.Util;

import java.util.TreeMap;

public class JMFCurrentAppActivity extends JMFActivity {
	
	public static String sessionID;
	public static String pageViewID;
	public static boolean keyboardUp;
	public static boolean calendarUp;
	/**
	 * Step that holds focus; set on each rebuild from the page map and replaced by
	 * SetCurrentFocus.
	 */
	public static Updateable currentStep;
	public static JMFScrollView scrollView;
	private int statusBarHeight;
	/**
	 * Maps step name to its view. It is created once in onCreate and refreshControls does not
	 * clear it, so a rebuild overwrites entries by name rather than starting from empty.
	 */
	public static TreeMap<String, Updateable> controls;
	private static JMFCurrentAppActivity currentAppActivity;
	/**
	 * Window size minus toolbar and status bar, stored by each rebuild and reused by
	 * CurrentAppStepPropertyChanged for its native lookup.
	 */
	private static int width;
	private static int height;
	/**
	 * lock and result let refresh wait until the UI thread has finished rebuilding.
	 */
	private static final Object lock = new Object();
	public static int result = 0;
	
	public JMFCurrentAppActivity() {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controls = new TreeMap<String, Updateable>();
		currentAppActivity = this;
		SetSupportStatusBar(false);
		keyboardUp = false;
		// Measured once here and subtracted from the window height on every rebuild.
		statusBarHeight = getStatusBarHeight();
		refreshControls();
	}

	@Override
	protected void onStart() {
		super.onStart();
		setCurrentActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		currScreenType = ClientScreenType.CurrentApp;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refreshControls();
		// After the layout is rebuilt, the open calendar keyboard is scrolled using the new bottom
		// position of the field it belongs to.
		if (calendarUp) {
			JMFFancyTextboxStep temp = (JMFFancyTextboxStep)controls.get(JMFCalendarKeyboard.current.stepName);
			if (temp != null) {
				JMFCalendarKeyboard.current.Scroll(temp.GetBottomOnScreen());
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back only hides the soft keyboard; when no keyboard is up nothing happens, because
		// super.onBackPressed is never called.
		if (keyboardUp) {
			InputMethodManager inputManager = (InputMethodManager) currentAppActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			View attachedKeyboardTo = currentAppActivity.getCurrentFocus();
			// With no focused view a new View is created so getWindowToken and clearFocus still
			// have an object to call.
			if (attachedKeyboardTo == null) {
				attachedKeyboardTo = new View(currentAppActivity);
			}
			if (inputManager != null) {
				inputManager.hideSoftInputFromWindow(attachedKeyboardTo.getWindowToken(), 0);
			}
			keyboardUp = false;
			attachedKeyboardTo.clearFocus();
		}
	}
	
	/**
	 * Both return an MFHashMap, which callers cast: the whole page, or one named control, laid out
	 * for the given size.
	 */
	public native Object GetControls(int width, int height);
	public native Object GetControlByName(String name, int width, int height);
	
	// Refreshes the controls on the UI thread and blocks until that has finished.
	public static void refresh() throws Exception {
		// Reset before posting so the wait below only ends once this run has finished. The caller
		// must not be the UI thread, which could not run the posted task while it waits.
		result = 0;
		currentAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					// The rebuild is skipped when another screen is current, but result is still
					// set so the waiting caller is released.
					if (currentMFActivity instanceof JMFCurrentAppActivity) {
						((JMFCurrentAppActivity)currentMFActivity).refreshControls();
					}
					result = 1;
					lock.notify();
				}
				
			}
		});
		synchronized (lock) {
			// The loop also handles the UI thread finishing before wait is reached, since result
			// is already 1 then.
			while (result == 0) {
				lock.wait();
			}
		}
	}
	
	@Override
	protected void refreshControls() {
		scrollView = new JMFScrollView(this);
		scrollView.setPadding(0, 0, 0, 0);
		scrollView.setBackgroundColor(Color.WHITE);
		// The old layout caches its grids before being replaced, so DrawControl can reuse them
		// through BackgroundLayout.cache.
		if (mainRoot != null) {
			((BackgroundLayout)mainRoot).CacheGrids();
		}
		mainRoot = new BackgroundLayout(this);
		scrollView.addView(mainRoot);
		setContentView(scrollView);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
		
		// For example a 1080 by 1920 display with a 150 toolbar and 60 status bar leaves height
		// 1710.
		height -= (Util.toolbarHeight + statusBarHeight);
		
		MFHashMap map = (MFHashMap)GetControls(width, height);
		
		int pageHeight = map.GetIntValue("Page Height");
		int pageWidth = map.GetIntValue("Page Width");

		scrollView.SetHeight(pageHeight, height);
		scrollView.SetWidth(pageWidth, width);
		// Scrolling is enabled only when the page exceeds the available area in either direction,
		// e.g. a page height of 2000 against 1710.
		scrollView.SetScrollable(pageHeight > height || pageWidth > width);
		
		toolbar = scrollView.GetToolbar();

		int startColor = map.GetIntValue("Background Color");
		// With a blend colour the background is a top-to-bottom gradient from start to end colour;
		// otherwise it is solid.
		if (map.HasValue("Background Color Blend")) {
			int endColor = map.GetIntValue("Background Color Blend");
			GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {startColor, endColor});
			mainRoot.setBackground(background);
		} else {
			mainRoot.setBackgroundColor(startColor);
		}
			
		((BackgroundLayout)mainRoot).AddBackgroundImage((Bitmap)map.GetObjectValue("Image"));

		sessionID = map.GetStringValue("Session ID");
		pageViewID = map.GetStringValue("Page View ID");
		
		DrawControls((Object[])map.GetObjectArrayValue("Controls"));
		
		String tempCurStep = map.GetStringValue("Current Step");
		currentStep = controls.get(tempCurStep);
		if (currentStep != null) {
			// Focus is given 200 ms later; currentStep is checked again because SetCurrentFocus or
			// another rebuild may change it first.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (currentStep != null) {
						currentStep.ChangeFocus(true);
					}
				}
			}, 200);
		}
		
		// Added last, so it sits above every control drawn into the root.
		mainRoot.addView(new WaitingDialog(this, height, width));
	}

	/**
	 * An unknown step name is ignored and the current focus is kept.
	 */
	public static void SetCurrentFocus(final String step) {
		currentAppActivity.runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					Updateable tempStep = controls.get(step);
					if (tempStep != null) {
						if (currentStep != null) {
							currentStep.ChangeFocus(false);
						}
						currentStep = tempStep;
						currentStep.ChangeFocus(true);
					}
				}
			}
		);
	}
	
	public static void CurrentAppStepPropertyChanged(final String stepName, final String propertyName, final int revision) {
		// Sort changes on a grid are ignored here.
		if (propertyName.equals("MF_GRID_LAST_COLUMN_SORT")) {
			return;
		}
		// A Visible change or an unknown step rebuilds the whole screen; otherwise only that
		// control is fetched from native code on the caller's thread and applied on the UI thread.
		// A GridStyle change still rebuilds everything.
		if (!propertyName.equals("Visible") && controls.containsKey(stepName)) {
			
			final Updateable control = controls.get(stepName);
			if (control != null) {
				final Object map = currentAppActivity.GetControlByName(stepName, width, height);
			
				if (map != null) {
					currentAppActivity.runOnUiThread(
						new Runnable() {
							public void run() {
								if (propertyName.equals("GridStyle")) {
									currentAppActivity.refreshControls();
								} else {
									control.UpdateControl((MFHashMap)map);
									((View)control).invalidate();
									control.SetDataRevision(revision);
								}
							}
						}
					);
				}
			}
		} else {
			currentAppActivity.runOnUiThread(
				new Runnable() {
					public void run() {
						currentAppActivity.refreshControls();
					}
				}
			);
		}
	}
	
	/**
	 * Like AddRow, RowRemoved and DataChanged, this applies only when the name maps to a JMFGrid;
	 * any other control is ignored.
	 */
	public static void CurrentRowChanged(final String tableName, final int row, final int revision) {
		currentAppActivity.runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					Updateable control = controls.get(tableName);
					if (control instanceof JMFGrid) {
						((JMFGrid)control).ChangeCurrentRow(row);
						control.SetDataRevision(revision);
					}
				}
			}
		);
	}
	
	public static void AddRow(final String tableName, final boolean reselectRows, final int revision) {
		currentAppActivity.runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					Updateable control = controls.get(tableName);
					if (control instanceof JMFGrid) {
						((JMFGrid)control).AddRow(reselectRows);
						control.SetDataRevision(revision);
					}
				}
			}
		);
	}
	
	public static void RowRemoved(final String tableName, final boolean reselectRows, final int revision) {
		currentAppActivity.runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					Updateable control = controls.get(tableName);
					if (control instanceof JMFGrid) {
						((JMFGrid)control).RemoveRow(reselectRows);
						control.SetDataRevision(revision);
					}
				}
			}
		);
	}
	
	public static void DataChanged(final String tableName, final int newTotalRows, final int revision) {
		currentAppActivity.runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					Updateable control = controls.get(tableName);
					if (control instanceof JMFGrid) {
						((JMFGrid)control).SetTotalRows(newTotalRows);
						control.SetDataRevision(revision);
					}
				}
			}
		);
	}

	/**
	 * Any control type accepts the value and hint; unknown names are ignored.
	 */
	public static void UpdateStepByName(final String name, final Object value, final String hint, final int revision) {
		currentAppActivity.runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					Updateable control = controls.get(name);
					if (control != null) {
						control.Update(value, hint);
						control.SetDataRevision(revision);
					}
				}
			}
		);
	}
	
	private void DrawControls(Object[] parms) {
		if (parms == null) {
			return;
		}
		try {
			// Controls are added last to first, so the first listed control is added last and
			// drawn over the others.
			for (int x = parms.length - 1; x >= 0; x--) {
				DrawControl(parms[x]);
			}
		} catch (Exception e) {
			JMFApplication.LogAndSaveMessage("Error Drawing Controls: " + e.getMessage(), true, true);
		}
	}
	
	private void DrawControl(Object prop) {
		
		if (!(prop instanceof MFHashMap)) {
			return;
		}
		
		MFHashMap controlMap = (MFHashMap)prop;
		
		String ctrlType = controlMap.GetStringValue("Control Type");
		int controlType = -1;
		// A missing Control Type makes this switch throw, which DrawControls catches; an
		// unrecognised type stays -1 and adds nothing.
		switch (ctrlType) {
			case "Step":
				controlType = 1;
				break;
			case "Grid":
				controlType = 3;
				break;
			case "Group Box":
				controlType = 2;
				break;
			case "Shape":
				controlType = 0;
				break;
			default:
				break;
		}
		
		View step;
		switch (controlType) {
			case 0:
				JMFShape shape = new JMFShape(this, controlMap);
				mainRoot.addView(shape);
				break;
			case 1:
				step = Util.GetStep(this, controlMap);
				// Util.GetStep can return null, in which case nothing is added or recorded.
				if (step == null) {
					return;
				}
				controls.put(controlMap.GetStringValue("Step Name"), (Updateable)step);
				mainRoot.addView(step);
				break;
			case 2:
				JMFGroupBox groupBox = new JMFGroupBox(this, controlMap);
				mainRoot.addView(groupBox);
				// A group box contributes the named steps it contains so updates can reach them by
				// name.
				controls.putAll(groupBox.getControls());
				break;
			case 3:
				String name = controlMap.GetStringValue("Step Name");
				// The cache key joins name and revision, e.g. "Orders" with revision 7 gives
				// "Orders7".
				JMFGrid grid = new JMFGrid(this, controlMap, BackgroundLayout.cache.GetItem(name + controlMap.GetIntValue("Data Revision")));
				mainRoot.addView(grid);
				controls.put(name, grid);
				break;
			default:
				break;
		}
	}
}
