package com.syvovio.help;

/**
 * A device entry of the network list.
 */
public class EquipInfo {
}
