// Stand-in for the Crashlytics kit handed to Fabric.with; collects and sends nothing.
package com.crashlytics.android;

public class Crashlytics {
}
