// Stand-in for Android-PickerView's IPickerViewData (com.contrarywind.interfaces): an item's text in a picker.
package com.contrarywind.interfaces;

public interface IPickerViewData {

    String getPickerViewText();
}
