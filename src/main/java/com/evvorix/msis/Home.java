package com.evvorix.msis;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvorix.msis.fragments.RatingCampaignMain;
import com.evvorix.msis.pushnotification.BootBroadcastReceiver;
import com.evvorix.msis.services.DBSyncService;
import com.evvorix.msis.services.QSetSyncService;
import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Preferences;

/**
 * The launcher. A user who is not logged in is sent to Login; otherwise it lists the app's
 * sections, each opening its screen.
 */
public class Home extends ActionBarActivity {

	private static final String[] SECTION_NAMES = {"Test Gym", "General Awareness", "Diagnostic Tests", "Vocab Builder",
			"Word of the Day", "GK of the Day", "MBA Compendium", "My Classes", "Notices", "Digital ID Card",
			"About MBA Exams", "Our MBA Products"};
	private static final Class<?>[] SECTION_SCREENS = {TestGym.class, GAHome.class, DiagnosticTestModules.class,
			VocabBuilder.class, WordOfDay.class, GKOfDay.class, CompendiumMenu.class, MyClasses.class,
			MyNotifications.class, DigitaldCard.class, AboutMBAExams.class, MBAProducts.class};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Preferences.getInstance().load(this);
		if (!Preferences.getInstance().isLoggedIn) {
			startActivity(new Intent(this, Login.class));
			finish();
			return;
		}
		AppUsageTrackAPI.initTracker(this);
		// Words and test attempts that could not be sent before are sent now.
		startService(new Intent(this, DBSyncService.class));
		startService(new Intent(this, QSetSyncService.class));
		// Downloads (tests, e-books, images) go to an app-private folder.
		if (Preferences.getInstance().downloadDirectoryPath.equals("")) {
			Preferences.getInstance().downloadDirectoryPath = getFilesDir().getAbsolutePath() + "/";
			Preferences.getInstance().save(this);
		}

		setContentView(R.layout.home);
		getSupportActionBar().setTitle("MBA Exams Guide");
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

		ListView sections = (ListView) findViewById(R.id.sections);
		sections.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, SECTION_NAMES));
		sections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(Home.this, SECTION_SCREENS[position]));
			}
		});

		// Push registration (through BootBroadcastReceiver's alarm), and on every fifth open, until
		// the user has answered Sure or Never, the rate-the-app campaign.
		sendBroadcast(new Intent(this, BootBroadcastReceiver.class));
		Preferences.getInstance().appOpenCount++;
		Preferences.getInstance().save(this);
		if (Preferences.getInstance().appOpenCount % 5 == 0 && !Preferences.getInstance().feedbackChoice.equals("SURE")
				&& !Preferences.getInstance().feedbackChoice.equals("NEVER")) {
			findViewById(R.id.ratingdialog).setVisibility(View.VISIBLE);
			getFragmentManager().beginTransaction().add(R.id.ratingdialog, new RatingCampaignMain()).commit();
		}
	}
}
