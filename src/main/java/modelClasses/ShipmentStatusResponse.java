package modelClasses;

/**
 * Answer of the shipment status update call. The caller only needs the call to succeed, so no
 * field of the answer is read.
 */
public class ShipmentStatusResponse
{
}
