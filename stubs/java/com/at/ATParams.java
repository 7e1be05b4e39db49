// Stand-in for the AT Internet tracker's older parameter class (com.at.ATParams): the kinds of click.
package com.at;

public class ATParams {
    public enum clicType { action, navigation, download, exit }
}
