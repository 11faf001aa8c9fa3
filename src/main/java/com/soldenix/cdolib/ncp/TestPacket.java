/*
 * Header-only keep-alive request that threadProc2 queues after idle time.
 */
package com.soldenix.cdolib.ncp;

class TestPacket extends Packet
{
    byte[] getBody()
    {
        return null;
    }
    
    TestPacket()
    {
        byType = PacketType.TEST;
    }
}
