/*
 * Builds and shows a login dialog as soon as an AppLogin is constructed. The email and password
 * fields are filled from saved settings, or with demo values for a demo shop, and two links open
 * RegisterActivity for registration or recovery. An email/password login or an optional
 * fingerprint login each calls the server on a background thread and posts the result handling to
 * the UI thread. Replies "0" to "3" show a message. A 36-character reply is stored as the customer
 * GUID, after which the app switches to the logged-in state, the login is checked through
 * Sync.network, the fingerprint flag is recorded and the dialog is dismissed.
 */
package com.taldavik.shoplibs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbInternet;

public class AppLogin {
    public Dialog dialog;
    public EditText editEmail;
    public EditText editPassword;
    public CheckBox checkSave;
    private BaseActivity act;


    /**
     * All the work happens in the constructor, so creating the object shows the dialog at once. An
     * exception partway through is only logged, which can leave the dialog partly set up and
     * unshown.
     */
    public AppLogin(BaseActivity act) {
        try {
            this.act = act;

            dialog = new Dialog(act);

            // Android requires window features to be requested before setContentView, otherwise
            // the call throws, so these two lines must stay in this order.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.login);
            dialog.setTitle(R.string.login);
            dialog.setCanceledOnTouchOutside(true);

            final Button buttonLogin = (Button) dialog.findViewById(R.id.buttonLogin);
            buttonLogin.setOnClickListener(new button_login());
            Global.setStyleButton(buttonLogin);
            final TextView buttonRecovery = (TextView) dialog.findViewById(R.id.buttonRecovery);
            buttonRecovery.setOnClickListener(new recovery_click());
            Global.setStyleButton(buttonRecovery);
            final TextView buttonRegister = (TextView) dialog.findViewById(R.id.buttonRegister);
            buttonRegister.setOnClickListener(new register_click());
            Global.setStyleButton(buttonRegister);
            editEmail = (EditText) dialog.findViewById(R.id.editEmail);
            // Setting.password holds a value only if "save" was checked at the last email login,
            // because checkLoginEmail stores an empty password otherwise.
            editEmail.setText(Setting.customer);

            editPassword = (EditText) dialog.findViewById(R.id.editPassword);
            editPassword.setText(Setting.password);

            // Runs after the saved values are filled in, so a demo shop always shows the demo
            // credentials.
            if (TypeApp.typeCompany.isDemoShop) {
                editEmail.setText("demo");
                editPassword.setText("00000");
            }

            checkSave = (CheckBox) dialog.findViewById(R.id.checkSave);

            // The fingerprint section is made visible only inside setFingerprint, so it stays as
            // laid out when the setting is off.
            if (Setting.isUseFingerprint)
                setFingerprint();

            dialog.show();
        } catch (Exception ex) {
            Global.addError("Error065", ex);
        }
    }

    /**
     * On API levels below 23 it returns before touching the layout. Otherwise it shows the
     * fingerprint section, attaches message, result and support callbacks, and starts the reader.
     * Any exception hides the section again.
     */
    public void setFingerprint() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

            final TextView textFingerprint;
            final ImageView imageFingerprint;

            dialog.findViewById(R.id.layoutFingerprint).setVisibility(View.VISIBLE);

            textFingerprint = (TextView) dialog.findViewById(R.id.textFingerprint);
            imageFingerprint = (ImageView) dialog.findViewById(R.id.imageFingerprint);

            ArbFingerprint fingerprint = new ArbFingerprint();
            fingerprint.setOnSetMes(new ArbFingerprint.OnSetMes() {
                @Override
                public void onSetMes(String mes) {
                    try {
                        textFingerprint.setText(mes);
                        Global.addMes(mes);
                    } catch (Exception ex) {
                        Global.addError("Error110", ex);
                    }
                }
            });
            fingerprint.setOnSetFingerprint(new ArbFingerprint.OnSetFingerprint() {
                @Override
                public void onSetFingerprint(boolean isFinish, String mes) {
                    try {
                        // Results that arrive after the dialog has closed are ignored, so a late
                        // scan cannot start a second login.
                        if(!dialog.isShowing()) return;
                        if (isFinish) {
                            imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_true);
                            textFingerprint.setText(mes);
                            // A successful scan sends the value from Global.getIMEIFingerprint to
                            // the server, not data from the scan itself.
                            checkLoginFingerprint(Global.getIMEIFingerprint(Global.act));

                            Global.addMes(mes);
                        } else {
                            imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_false);
                            textFingerprint.setText(mes);
                            Global.addMes(mes);
                        }
                    } catch (Exception ex) {
                        Global.addError("Error066", ex);
                    }
                }
            });
            fingerprint.setOnSetSupportFingerprint(new ArbFingerprint.OnSetSupportFingerprint() {
                @Override
                public void onSetSupportFingerprint(boolean isSupport) {
                    // A device without fingerprint support gets the section hidden again after it
                    // was shown above.
                    if (!isSupport) {
                        try {
                            dialog.findViewById(R.id.layoutFingerprint).setVisibility(View.GONE);
                        } catch (Exception ex) {
                            Global.addError("Error111", ex);
                        }
                    }


                }
            });
            fingerprint.excute(Global.act);
        } catch (Exception ex) {
            // The recovery step has its own try because the view lookup can fail too, and that
            // failure is logged separately.
            try {
                if (dialog != null)
                    dialog.findViewById(R.id.layoutFingerprint).setVisibility(View.GONE);
            } catch (Exception ex2) {
                Global.addError("Error138", ex2);
            }
        }


    }

    private class recovery_click implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            try {
                Intent intent = new Intent(act, RegisterActivity.class);
                // The recovery and registration links differ only in this extra: 2 here and 0 in
                // register_click.
                intent.putExtra("indexUpdate", 2);
                act.startActivity(intent);
            } catch (Exception ex) {
                Global.addError("Error067", ex);
            }
        }
    }

    private class register_click implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            try {
                Intent intent = new Intent(act, RegisterActivity.class);
                intent.putExtra("indexUpdate", 0);
                act.startActivity(intent);
            } catch (Exception ex) {
                Global.addError("Error113", ex);
            }
        }
    }

    public class button_login implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            try {

                // Both values are trimmed, and if either is empty only a message is shown and no
                // network call is made.
                String email = editEmail.getText().toString().trim();
                String password = editPassword.getText().toString().trim();

                boolean isSave = checkSave.isChecked();

                if (email.equals("") || password.equals("")) {
                    Global.showMes(R.string.please_complete_the_fields);
                } else {
                    checkLoginEmail(isSave, email, password);
                }
            } catch (Exception ex) {
                Global.addError("Error114", ex);
            }
        }
    }

    private void checkLoginEmail(final boolean isSave, final String email, final String password) {
        // With no network it returns without showing progress or starting a thread.
        if (!ArbInternet.isNetworkAvailable(act)) return;

        // Progress is shown before the worker starts, and the finally block below hides it even
        // when the network call throws. Hiding can happen before the posted UI runnable has run.
        act.showProgress(R.string.login_wait);
        new Thread() {
            public void run() {
                try {
                    // A blocking network call, kept off the main thread. Trimming keeps stray
                    // whitespace from breaking the comparisons below.
                    final String hold = Sync.network.loginLive(email, password)
                            .trim();

                    Global.addMes("login: " + hold);

                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The codes "0" to "3" each show their own message. Any reply that
                                // is neither one of them nor 36 characters long shows the generic
                                // error.
                                if (hold.equals("0"))
                                    Global.showMes(R.string.please_be_sure_to_contact);
                                else if (hold.equals("1"))
                                    Global.showMes(R.string.please_wait_for_management_approval);
                                else if (hold.equals("2"))
                                    Global.showMes(R.string.the_username_or_password_you_entered_is_incorrect);
                                else if (hold.equals("3"))
                                    Global.showMes(R.string.fingerprint_not_registered);
                                else if (hold.length() == 36) {
                                    // A 36-character reply, the length of a hyphenated GUID
                                    // string, is taken as the logged-in customer's GUID. Storing
                                    // it here also makes getPrice and getOffer in AppClass stop
                                    // hiding prices.
                                    Setting.customerGUID = hold;
                                    // The email is saved either way. The password is saved only
                                    // when the checkbox is ticked, and otherwise it is cleared to
                                    // an empty string.
                                    if (isSave) {
                                        Setting.setLoginInfo(email, password);
                                    } else {
                                        Setting.setLoginInfo(email, "");
                                    }
                                    Global.act.changeLogin(true);

                                    Sync.network.checkLogin(Global.act, false);

                                    // Records that this login used email rather than fingerprint.
                                    // checkLoginFingerprint passes true here.
                                    Setting.setLoginFingerprint(false);

                                    // The dialog closes only on success, so every failure leaves
                                    // it open for another try.
                                    dialog.dismiss();
                                } else
                                    Global.showMes(R.string.error_occurred);
                            } catch (Exception ex) {
                                Global.addError("Error115", ex);
                            }
                        }
                    });

                } catch (Exception ex) {
                    Global.addError("Error116", ex);
                } finally {
                    act.hideProgress();
                }
            }
        }.start();

    }

    /**
     * Same flow as checkLoginEmail, but it sends the fingerprint value and leaves the saved email
     * and password unchanged.
     */
    private void checkLoginFingerprint(final String fingerprint) {

        if (!ArbInternet.isNetworkAvailable(act)) return;

        act.showProgress(R.string.login_wait);
        new Thread() {
            public void run() {
                try {
                    final String hold = Sync.network.loginFingerprint(fingerprint)
                            .trim();

                    Global.addMes("login: " + hold);

                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (hold.equals("0"))
                                    Global.showMes(R.string.please_be_sure_to_contact);
                                else if (hold.equals("1"))
                                    Global.showMes(R.string.please_wait_for_management_approval);
                                else if (hold.equals("2"))
                                    Global.showMes(R.string.the_username_or_password_you_entered_is_incorrect);
                                else if (hold.equals("3"))
                                    Global.showMes(R.string.fingerprint_not_registered);
                                else if (hold.length() == 36) {
                                    Setting.customerGUID = hold;
                                    Global.act.changeLogin(true);

                                    Sync.network.checkLogin(Global.act, false);

                                    Setting.setLoginFingerprint(true);

                                    dialog.dismiss();
                                } else
                                    Global.showMes(R.string.error_occurred);
                            } catch (Exception ex) {
                                Global.addError("Error068", ex);
                            }
                        }
                    });

                } catch (Exception ex) {
                    Global.addError("Error069", ex);
                } finally {
                    act.hideProgress();
                }
            }
        }.start();
    }

}
