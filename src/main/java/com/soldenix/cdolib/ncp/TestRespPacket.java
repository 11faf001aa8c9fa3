/*
 * Body-less reply to a server TEST, sent with that TEST's sequence.
 */
package com.soldenix.cdolib.ncp;

class TestRespPacket extends Packet
{
    byte[] getBody()
    {
        return null;
    }
    
    TestRespPacket()
    {
        byType = PacketType.TEST_RESP;
    }
}
