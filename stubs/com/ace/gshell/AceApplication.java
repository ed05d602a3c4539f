// Stand-in for the outside app shell's Application class (not served by any registry): a plain
// Application, the base class of com.meltevia.integrate.MelteViaApplication.
package com.ace.gshell;

import android.app.Application;

public class AceApplication extends Application {
}
