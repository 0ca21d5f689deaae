/*
 * Holds one mutable static theme resource id, which defaults to the light Sherlock theme.
 */
package com.cyneria.wimart.LBSService;

import com.cyneria.wimart.activity.R;

/**
 * The theme the Sherlock screens set on create and test to pick their light or dark icons.
 */
public class SampleList {

	public static int THEME = R.style.Theme_Sherlock_Light;

}
