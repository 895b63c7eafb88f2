/*
 * Builds the reader's settings screen from activity_config and binds four controls to the
 * SettingsManager singleton. Each control first shows the stored value, and its listener writes
 * changes back through the matching setter. The two colour buttons open a ColorPickerDialog seeded
 * with the stored colour, and a picked colour is both stored and painted onto a swatch view.
 */
package com.cyrinix.book.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.cyrinix.book.R;
import com.cyrinix.book.SettingsManager;
import com.cyrinix.book.util.ColorPickerDialog;

/**
 * The settings the reader reads: keep the screen on, the side of the page edge and the text
 * colours for day and night. Each change is stored at once.
 */
public class ConfigActivity extends Activity {
	private View m_fontColorDay;
	private View m_fontColorNight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call must come before setContentView, or Android throws because content has already
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_config);

		final SettingsManager settingsManager = SettingsManager.getInstance();

		CheckBox cbStayScreen = findViewById(R.id.cb_stay_screen);
		// The checked state is set before the listener is attached, so loading the stored value is
		// not written back as a change.
		cbStayScreen.setChecked(settingsManager.isStayScreen());
		cbStayScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				settingsManager.setStayScreen(checked);
			}
		});

		RadioGroup rgBookEdge = findViewById(R.id.rg_book_edge);
		// A stored true selects the right-edge button and false the left. As with the checkbox,
		// this runs before the listener exists.
		rgBookEdge.check((boolean) settingsManager.get(SettingsManager.BOOK_EDGE_RIGHT) ? R.id.rb_book_edge_right : R.id.rb_book_edge_left);
		rgBookEdge.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// Any checked id other than the right-edge button stores false, so the left button
				// means false.
				settingsManager.set(SettingsManager.BOOK_EDGE_RIGHT, checkedId == R.id.rb_book_edge_right);
			}
		});

		m_fontColorDay = findViewById(R.id.v_font_color_day);
		m_fontColorDay.setBackgroundColor(settingsManager.getFontColorDay());
		findViewById(R.id.btn_font_color_day).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The stored colour is read when the button is clicked, so the dialog opens on the
				// last colour picked, even one picked earlier on this screen.
				new ColorPickerDialog(ConfigActivity.this, new ColorPickerDialog.IColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						settingsManager.setFontColorDay(color);
						// The colour is stored first and then painted on the swatch, so the swatch
						// always shows the stored value.
						m_fontColorDay.setBackgroundColor(color);
					}
				}, settingsManager.getFontColorDay()).show();
			}
		});

		m_fontColorNight = findViewById(R.id.v_font_color_night);
		// This repeats the day-colour wiring with the night getter and setter.
		m_fontColorNight.setBackgroundColor(settingsManager.getFontColorNight());
		findViewById(R.id.btn_font_color_night).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new ColorPickerDialog(ConfigActivity.this, new ColorPickerDialog.IColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						settingsManager.setFontColorNight(color);
						m_fontColorNight.setBackgroundColor(color);
					}
				}, settingsManager.getFontColorNight()).show();
			}
		});
	}
}
