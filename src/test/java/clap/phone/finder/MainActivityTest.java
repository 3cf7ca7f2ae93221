package clap.phone.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.serviceOnBind();
	}

	@Test
	public void opensWithSwitchButtonsAndAdView() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ivBtnSetting).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ivGetMore).getVisibility());
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		assertTrue(activity.findViewById(R.id.dragSwitchKnob).isShown());
	}
}
