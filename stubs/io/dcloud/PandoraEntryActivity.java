package io.dcloud;

import android.app.Activity;

/**
 * Stand-in for the uni-app runtime's entry activity, a host program that no registry serves: a
 * plain Activity that the launcher opens.
 */
public class PandoraEntryActivity extends Activity {}
