package de.meldavo.feuertrutz2015.provider;

import com.meldavo.provider.MultiEventContentProvider;

/**
 * Marker class to create content provider subclass.
 */
public class ContentProvider extends MultiEventContentProvider {
}
