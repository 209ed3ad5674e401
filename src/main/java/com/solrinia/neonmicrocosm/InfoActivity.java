/*
 * Declares the info screen, taking all behaviour unchanged from InfoActivityBase.
 */
package com.solrinia.neonmicrocosm;

import com.solrinia.graphics.ui.InfoActivityBase;

public final class InfoActivity extends InfoActivityBase {}
