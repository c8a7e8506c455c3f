/*
 * Callback passed through to DataCenter for single or list server responses and view reloads.
 */
package com.lorsavex.helpers;

import com.lorsavex.retrofit.ArrayListWebResponse;
import com.lorsavex.retrofit.WebResponse;

public interface WebRequestInterface {
    void responseFromServer(WebResponse webResponse);

    void reloadView();

    void responseFromServer(ArrayListWebResponse webResponse);
}
