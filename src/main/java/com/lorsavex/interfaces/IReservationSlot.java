/*
 * Single callback that receives a chosen service id and slot id.
 */
package com.lorsavex.interfaces;

public interface IReservationSlot {
     void onReservationSelection(String serviceId, String slotId);
}
