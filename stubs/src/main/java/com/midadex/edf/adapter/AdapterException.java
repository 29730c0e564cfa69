// Stand-in for the feed adapter API's exception, which cannot be had here: AES.main only declares it.
package com.midadex.edf.adapter;

/**
 * Checked exception of the feed adapter API.
 */
public class AdapterException extends Exception {
}
