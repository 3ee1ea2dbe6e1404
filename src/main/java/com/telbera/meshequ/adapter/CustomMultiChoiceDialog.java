/*
 * A multi-choice dialog whose rows are plain labels with check boxes. The builder stores the items
 * and buttons, and create() makes the dialog and runs the shared build() that lays it out. From
 * then on getCheckedItems() reads the rows through readChecks() instead of returning the stored
 * copy.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListAdapter;

/**
 * Multi-choice dialog over plain text items (e.g. category tags), built like an AlertDialog:
 * new Builder(ctx).setTitle(..).setMultiChoiceItems(..).setPositiveButton(..)
 * .setNegativeButton(..).create(); the confirm listener reads builder.getCheckedItems().
 */
public class CustomMultiChoiceDialog extends MultiChoiceDialogBase {

    public CustomMultiChoiceDialog(Context context) {
        super(context);
    }

    public static class Builder extends BaseBuilder<Builder> {

        public Builder(Context context) {
            super(context);
        }

        /**
         * Gives the shared BaseBuilder setters a return type of this Builder, so chained calls
         * keep their concrete type.
         */
        @Override
        Builder self() {
            return this;
        }

        /**
         * @param items         the row texts
         * @param checked       which rows start ticked (not changed by the dialog)
         * @param listener      told of every tick change, may be null
         * @param showSelectAll shows a "全选" box
         * @param showDetail    unused for plain text rows
         */
        public Builder setMultiChoiceItems(String[] items, boolean[] checked,
                                           DialogInterface.OnMultiChoiceClickListener listener,
                                           boolean showSelectAll, boolean showDetail) {
            setItems(items, checked, listener, showSelectAll, showDetail);
            return this;
        }

        /**
         * The rows come from the shared checkRows, bound to the items array that setItems stored.
         */
        @Override
        ListAdapter createAdapter() {
            return checkRows(items);
        }

        /**
         * Returns a clone of the state array, so the caller can keep or change the result without
         * affecting the dialog.
         */
        @Override
        boolean[] readChecks() {
            return plainChecks();
        }

        public CustomMultiChoiceDialog create() {
            CustomMultiChoiceDialog dialog = new CustomMultiChoiceDialog(context);
            // build() also sets the builder's adapter and dialog fields. Those must be set before
            // any row or button callback runs and before getCheckedItems() reads live state.
            build(dialog);
            return dialog;
        }
    }
}
