package com.sollaria.eldblelib;

/**
 * Range of sequence numbers the ELD holds in its record buffer ("Buffer:<start>,<end>"); -1 when
 * unknown. The range wraps when start is above end.
 */
public class EldBufferRecord extends EldBroadcast {
    private int startSeqNo = -1;
    private int endSeqNo = -1;

    public EldBufferRecord() {
        super();
    }

    public EldBufferRecord(String line) {
        super(line);
        String[] fields = line.replace("Buffer:", "").trim().split(",", -1);
        try {
            startSeqNo = Integer.parseInt(fields[0].trim());
            endSeqNo = Integer.parseInt(fields[1].trim());
        } catch (Exception e) {
            startSeqNo = -1;
            endSeqNo = -1;
        }
    }

    public int getStartSeqNo() {
        return startSeqNo;
    }

    public int getEndSeqNo() {
        return endSeqNo;
    }
}
