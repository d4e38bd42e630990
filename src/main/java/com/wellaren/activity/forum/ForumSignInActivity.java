/*
 * Shows a user name and password form for the module in ARG_MODULE_ID, and a submit runs submit()
 * in the background. On a successful answer the entered credentials are stored for this module's
 * session, RESULT_OK is set and the screen closes. On a failed answer its message is toasted.
 * Subclasses change only submit, which picks the server call the form makes.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.global.news.jktwinvuuzdspapnya.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumSession;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.manager.result.ForumResult;
import com.wellaren.util.BackgroundTask;

/**
 * Signs in to a forum module (ARG_MODULE_ID); on success stores the credentials and returns
 * RESULT_OK, on failure shows the server's message.
 */
public class ForumSignInActivity extends AppCompatActivity {

	protected ApplicationContext appContext;

	private ForumSession session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		appContext = (ApplicationContext) getApplicationContext();
		// getSession also makes this module the store's current one, which the signIn and signUp
		// calls that take no module then target.
		session = appContext.forumStore.getSession(getIntent().getLongExtra("ARG_MODULE_ID", 0));
		Button submitButton = (Button) findViewById(R.id.submit);
		// The button uses the activity's title as its label.
		submitButton.setText(getTitle());
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The fields are read on the UI thread before the task starts and are captured as
				// finals for the background call.
				final String userName = ((EditText) findViewById(R.id.user_name)).getText().toString();
				final String password = ((EditText) findViewById(R.id.password)).getText().toString();
				new BackgroundTask() {
					@Override
					protected Object doInBackground() {
						try {
							return submit(userName, password);
						} catch (Exception e) {
							ErrorLogger.log(e);
							return null;
						}
					}

					@Override
					protected void onPostExecute(Object result) {
						ForumResult<?> answer = (ForumResult<?>) result;
						// A null answer comes from an exception that was only logged, so the
						// screen stays open without a message.
						if (answer != null && answer.success) {
							// Credentials are saved only after the server accepts them, keyed by
							// this module's id.
							appContext.forumCredentials.setUserName(session, userName);
							appContext.forumCredentials.setPassword(session, password);
							setResult(RESULT_OK);
							finish();
						} else if (answer != null) {
							Toast.makeText(ForumSignInActivity.this, answer.message, Toast.LENGTH_LONG).show();
						}
					}
				}.execute();
			}
		});
	}

	protected ForumResult<Object> submit(String userName, String password) throws Exception {
		return appContext.forumStore.signIn(userName, password);
	}
}
