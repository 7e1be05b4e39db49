package com.calvevel.app.ui;

import com.calvevel.app.ui.actionbar.CalvevelActionBarActivity;

/**
 * An empty subclass that inherits all behaviour from CalvevelActionBarActivity.
 */
public class LocalMenuApplicationActivity extends CalvevelActionBarActivity {

}
