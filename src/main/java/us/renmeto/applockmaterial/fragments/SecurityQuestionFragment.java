/*
 * Collects a password hint, a security question and its answer, and saves them when the submit
 * button is pressed. onViewCreated finds the three fields, tints the button with the accent color
 * and attaches the click handler. The handler checks that no field is empty, writes all three
 * values to SettingsStore, clears "first_run" and starts the detector. It then closes the host
 * activity; when the host is LockCreatorActivity, it also reports RESULT_OK and opens
 * MainActivity.
 */
package us.renmeto.applockmaterial.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.tools.applock.R;

import app.settings.ThemeManager;
import us.renmeto.applockmaterial.MainActivity;
import us.renmeto.applockmaterial.activities.LockCreatorActivity;
import us.renmeto.applockmaterial.core.Navigator;
import us.renmeto.applockmaterial.core.SettingsStore;

public class SecurityQuestionFragment extends Fragment {
    private TextView recoverPassword;
    private TextView securityQuestion;
    private TextView securityAnswer;
    private AppCompatButton submitButton;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_security_question, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The views are cast to EditText but held as TextView; only length and getText are used on
        // them.
        this.recoverPassword = (EditText) view.findViewById(R.id.recoverpass);
        this.securityQuestion = (EditText) view.findViewById(R.id.securityque);
        this.securityAnswer = (EditText) view.findViewById(R.id.securityanswer);
        this.submitButton = view.findViewById(R.id.fab);
        int accentColor = ThemeManager.getInstance().getAccentColor();
        this.submitButton.setSupportBackgroundTintList(ColorStateList.valueOf(accentColor));
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hint is checked first, so an empty hint shows its own message even when the
                // question and answer are empty too.
                if (SecurityQuestionFragment.this.recoverPassword.length() == 0) {
                    Toast.makeText(SecurityQuestionFragment.this.getActivity(), R.string.no_hint_set_error, Toast.LENGTH_LONG).show();
                } else if (SecurityQuestionFragment.this.securityQuestion.length() == 0 || SecurityQuestionFragment.this.securityAnswer.length() == 0) {
                    Toast.makeText(SecurityQuestionFragment.this.getActivity(), R.string.no_security_que_ans_set, Toast.LENGTH_LONG).show();
                } else {
                    SettingsStore instance = SettingsStore.getInstance(SecurityQuestionFragment.this.getActivity());
                    instance.setPasswordHint(SecurityQuestionFragment.this.recoverPassword.getText().toString());
                    instance.setSecurityQuestion(SecurityQuestionFragment.this.securityQuestion.getText().toString());
                    instance.setSecurityAnswer(SecurityQuestionFragment.this.securityAnswer.getText().toString());
                    Toast.makeText(SecurityQuestionFragment.this.getActivity(), R.string.password_set_success, Toast.LENGTH_LONG).show();
                    // first_run is cleared only after all three values are stored, so a press with
                    // invalid input leaves it unchanged.
                    instance.putBoolean("first_run", Boolean.FALSE);
                    Navigator.startDetector(SecurityQuestionFragment.this.getActivity());
                    // This path sets the result and finishes, then starts MainActivity from the
                    // same activity and returns, so the plain finish below is not run as well.
                    if (SecurityQuestionFragment.this.getActivity() instanceof LockCreatorActivity) {
                        LockCreatorActivity lockCreatorActivity = (LockCreatorActivity) SecurityQuestionFragment.this.getActivity();
                        lockCreatorActivity.setResult(Activity.RESULT_OK);
                        lockCreatorActivity.finish();
                        lockCreatorActivity.startActivity(new Intent(lockCreatorActivity, MainActivity.class));
                        return;
                    }
                    SecurityQuestionFragment.this.getActivity().finish();
                }
            }
        });
    }
}
