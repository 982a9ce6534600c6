package com.bravivel.rtipanel.rtielements;

/**
 * Contains the row height and functionID information for an item list
 * @see com.bravivel.rtipanel.RTIModel
 * @see RTIScrollingList
 */
public class RTIItemListParams {
    /**
     * Both fields stay 0 until the caller fills them in.
     */
    public int row_height;
    public int function_id;
}
