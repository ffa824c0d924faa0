package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * Stand-in for the host platform: the rows of an entry.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
