/*
 * One setter through which the host gives each script object its id.
 */
package com.smartphoneremote.ioioscript;

/**
 * What every script-facing object offers: the host gives it the id that scripts know it by.
 */
public interface IBase
{
    void SetId(String id);
}
