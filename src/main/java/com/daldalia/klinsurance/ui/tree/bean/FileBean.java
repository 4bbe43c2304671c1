/*
 * Plain tree-node record whose id, parent id, label and number fields carry runtime-retained
 * markers, so reflection can locate them without knowing this class.
 */
package com.daldalia.klinsurance.ui.tree.bean;

public class FileBean {

    @TreeNodeId
    private int _id;
    @TreeNodePid
    private int parentId;
    @TreeNodeLabel
    private String name;
    @TreeNodeNO
    private String treeNO;
    /**
     * Not set by the constructor, so these stay null and 0.
     */
    private String desc;
    private long length;

    public FileBean(int _id, int parentId, String name, String treeNO) {
        this._id = _id;
        this.parentId = parentId;
        this.name = name;
        this.treeNO = treeNO;
    }


}
