/*
 * Declares one native method that receives a status intent typed as Object.
 */
package ru.quaralix.cashbox;

class BroadcastProcessApi
{
	public static native void processStatusIntent(Object intent);
}
