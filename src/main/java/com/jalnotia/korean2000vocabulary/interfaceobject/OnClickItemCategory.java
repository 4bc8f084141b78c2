/*
 * Callback contract with one method that receives an item's int position.
 */
package com.jalnotia.korean2000vocabulary.interfaceobject;

public interface OnClickItemCategory {
    public void onClickTest(int position);
}
