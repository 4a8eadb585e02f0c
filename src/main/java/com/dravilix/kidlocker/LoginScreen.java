/*
 * Four-digit PIN screen that either creates a PIN, when none is saved in shared preferences, or
 * checks the entered digits against the saved one before opening LandingScreen. Each digit handler
 * calls setVal, which fills the four slot buttons in order by storing the digit in the slot's tag
 * and showing "*". Filling the fourth slot triggers setPassword. In creation mode the first entry
 * is held in prePassword with passwordConfirmed set, the second entry must match it, and a dialog
 * confirms before the PIN is saved. clear blanks the slot texts and brings the prompt back.
 */
package com.dravilix.kidlocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravilix.kidlocker.utilities.PrefresUtility;
import com.dravilix.kidlocker.utilities.TypeFaceUtil;
import com.dravilix.kidlocker.utilities.UiUtility;

public class LoginScreen extends Activity {

	/**
	 * These four buttons are display slots for the entered digits, not keypad keys; each digit
	 * lives in the button's tag.
	 */
	Button mBtn1, mBtn2, mBtn3, mBtn4;
	private RelativeLayout mRelativeLayout;
	private TextView mTextViewEnterPass;
	private LinearLayout linearLayoutPass;
	private TextView txtTitle;
	/**
	 * True once a first new-PIN entry is held in prePassword and a matching second entry is
	 * awaited.
	 */
	private boolean passwordConfirmed = false;
	private String prePassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_lock_main);
		initViews();
	}

	public void initViews() {
		mBtn1 = findViewById(R.id.button_pass_1);
		mBtn2 = findViewById(R.id.button_pass_2);
		mBtn3 = findViewById(R.id.button_pass_3);
		mBtn4 = findViewById(R.id.button_pass_4);

		mTextViewEnterPass = findViewById(R.id.textview_enterpass);
		linearLayoutPass = findViewById(R.id.layout_password);
		mRelativeLayout = findViewById(R.id.app_lock_main_layout);
		TypeFaceUtil.setViewGroupTypeFace(this, mRelativeLayout,
				"fonts/COMIC.TTF");
		txtTitle = findViewById(R.id.txtTitle);
		// An empty saved value means no PIN exists yet, which selects the creation heading instead
		// of the entry prompt.
		if (PrefresUtility.getSharedPreference(this,
				getString(R.string.password), "").equals("")) {
			txtTitle.setText(getString(R.string.heading));
		} else {
			txtTitle.setText(getString(R.string.numpass1));
		}

	}

	public void setVal(String val) {
		// The first slot with empty text takes the digit. For example, after 1 and 2 have been
		// entered, the next digit goes to mBtn3. When all four slots show "*", the call does
		// nothing.
		if (mBtn1.getText().toString().equals("")) {
			linearLayoutPass.setVisibility(View.VISIBLE);
			mTextViewEnterPass.setVisibility(View.GONE);
			mBtn1.setText("*");
			mBtn1.setTag(val);
		} else if (mBtn2.getText().toString().equals("")) {
			mBtn2.setText("*");
			mBtn2.setTag(val);
		} else if (mBtn3.getText().toString().equals("")) {
			mBtn3.setText("*");
			mBtn3.setTag(val);
		} else if (mBtn4.getText().toString().equals("")) {
			mBtn4.setText("*");
			mBtn4.setTag(val);
			setPassword();

		}
	}

	/**
	 * Each digit handler passes its digit's string resource to setVal.
	 */
	public void set1(View v) {
		setVal(getResources().getString(R.string.one));
	}

	public void set2(View v) {
		setVal(getResources().getString(R.string.two));
	}

	public void set3(View v) {
		setVal(getResources().getString(R.string.three));
	}

	public void set4(View v) {
		setVal(getResources().getString(R.string.four));
	}

	public void set5(View v) {
		setVal(getResources().getString(R.string.five));
	}

	public void set6(View v) {
		setVal(getResources().getString(R.string.six));
	}

	public void set7(View v) {
		setVal(getResources().getString(R.string.seven));
	}

	public void set8(View v) {
		setVal(getResources().getString(R.string.eight));
	}

	public void set9(View v) {
		setVal(getResources().getString(R.string.nine));
	}

	public void set0(View v) {
		setVal(getResources().getString(R.string.zero));
	}

	/**
	 * Leaves without saving or checking anything.
	 */
	public void setCancel(View v) {
		finish();
	}

	public void setPassword() {
		StringBuilder mConfirmPass = new StringBuilder();
		// setVal calls this right after tagging mBtn4, so on that path every tag is set and the
		// digits join in slot order, e.g. 1,2,3,4 gives "1234".
		boolean isAllConfirmationDone = true;
		if (mBtn1.getTag() != null) {
			mConfirmPass.append(mBtn1.getTag().toString());
		} else {
			showWarning(getResources().getString(R.string.blank_pwd));
		}
		if (mBtn2.getTag() != null) {
			mConfirmPass.append(mBtn2.getTag().toString());
		} else {
			showWarning(getResources().getString(R.string.blank_pwd));
		}
		if (mBtn3.getTag() != null) {
			mConfirmPass.append(mBtn3.getTag().toString());
		} else {
			showWarning(getResources().getString(R.string.blank_pwd));
		}
		if (mBtn4.getTag() != null) {
			mConfirmPass.append(mBtn4.getTag().toString());
		} else {
			isAllConfirmationDone = false;
			showWarning(getResources().getString(R.string.blank_pwd));

		}
		if (isAllConfirmationDone) {
			String savedPass = PrefresUtility.getSharedPreference(this,
					getString(R.string.password), "");
			// No saved PIN, so this entry is part of creating one.
			if (savedPass.equals("")) {
				if (passwordConfirmed) {
					if (prePassword.equals(mConfirmPass.toString())) {
						final String newPass = prePassword;

						UiUtility.passwordMsgDialog(this,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										// The positive button saves the PIN and opens the landing
										// screen. Any other button discards the first entry and
										// starts creation over.
										if (id == DialogInterface.BUTTON_POSITIVE) {
											PrefresUtility
													.updateSharedPreference(
															LoginScreen.this,
															getString(R.string.password),
															newPass);
											Intent intent = new Intent(
													LoginScreen.this,
													LandingScreen.class);
											startActivity(intent);
											finish();
										} else {
											passwordConfirmed = false;
											prePassword = "";
											// initViews runs again to reset the title; the
											// preference is still empty, so it shows the creation
											// heading.
											initViews();
											clear(mTextViewEnterPass);

										}

									}
								});

					} else {
						// passwordConfirmed and prePassword stay unchanged, so the next four
						// digits are compared with the first entry again.
						UiUtility.wrongPasswordMsgDialog(this);
						clear(mTextViewEnterPass);
					}
				} else {
					prePassword = mConfirmPass.toString();
					passwordConfirmed = true;
					txtTitle.setText("Re-enter password");
					// clear ignores its argument; it only resets the slots so the second entry can
					// be typed.
					clear(txtTitle);
				}

			} else {

				// The saved PIN is compared as a plain string with the four joined digits.
				if (savedPass.equals(mConfirmPass.toString())) {
					Intent intent = new Intent(LoginScreen.this,
							LandingScreen.class);
					startActivity(intent);
					finish();
				} else {
					clear(null);
					showWarning("Incorrect password!");
				}
			}
		}
	}

	/**
	 * Only the texts are cleared; old tags stay but are overwritten, since setVal sets the tag
	 * together with the text.
	 */
	public void clear(View v) {
		mBtn1.setText("");
		mBtn3.setText("");
		mBtn2.setText("");
		mBtn4.setText("");
		mTextViewEnterPass.setVisibility(View.VISIBLE);
		linearLayoutPass.setVisibility(View.GONE);
	}

	public void showWarning(String msg) {
		new AlertDialog.Builder(LoginScreen.this)
				.setTitle(getResources().getString(R.string.warn))
				.setMessage(msg)
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							// The empty listener means the button only dismisses the dialog.
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}
}
