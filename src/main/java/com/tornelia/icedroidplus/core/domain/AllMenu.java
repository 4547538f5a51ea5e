package com.tornelia.icedroidplus.core.domain;

/**
 * The "all menus" entry: a menu whose children are shown as one grid row.
 */
public class AllMenu extends GenericMenu {
}
