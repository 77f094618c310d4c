package com.quarira.transkey.option;

/**
 * Marks a keypad view that takes the keypad options (the popover keypad).
 */
public interface ITransKeyOption {
}
