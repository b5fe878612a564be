/*
 * Activity with no behaviour of its own beyond default Activity creation.
 */
package de.ixnevio.androidbridge;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}
}
