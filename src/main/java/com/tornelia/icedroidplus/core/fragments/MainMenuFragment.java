/*
 * Common contract for main menu fragments: open a menu by its system function, which reports
 * whether one matched, or open a menu object directly.
 */
package com.tornelia.icedroidplus.core.fragments;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tornelia.icedroidplus.core.domain.GenericMenu;

/**
 * Abstraction for the main menu fragments
 */
public interface MainMenuFragment {

	String TAG = "MainMenuFragment";

	boolean openMenu(@NonNull String systemFunction);
	void openMenu(@Nullable GenericMenu menu);

}
