// Stand-in for SmartTable's BaseCellBackgroundFormat (com.bin.david.form.data.format.bg): the app
// subclasses it to give each content cell its background and text colour.
package com.bin.david.form.data.format.bg;

public abstract class BaseCellBackgroundFormat<T> implements ICellBackgroundFormat<T> {
}
