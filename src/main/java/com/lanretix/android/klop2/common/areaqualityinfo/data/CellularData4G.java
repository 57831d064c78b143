/*
 * Holds one 4G cell reading as ten int fields plus a list of NeighborCell entries. Values are
 * stored exactly as set, with no units or range checks; copying and toString are the only
 * behavior.
 */
package com.lanretix.android.klop2.common.areaqualityinfo.data;

import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess", "SpellCheckingInspection"})
public class CellularData4G {

    public int rsrp;
    public int rsrq;
    public int sinr;
    public int tac;
    public int enbId;
    public int sectorId;
    public int pci;
    public int earfcn;
    public int level;
    public int bandNum;
    public List<NeighborCell> neighborCellList;

    // A plain holder whose fields stay false and 0 until a caller sets them; toString lists all
    // four.
    public static class NeighborCell {
        public boolean isRegistered;
        public int pci;
        public int rsrp;
        public int rsrq;

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("NeighborCell{");
            sb.append("isRegistered=").append(isRegistered);
            sb.append(", pci=").append(pci);
            sb.append(", rsrp=").append(rsrp);
            sb.append(", rsrq=").append(rsrq);
            sb.append('}');
            return sb.toString();
        }
    }

    // A null source gives every int 0 and a null neighbor list, the same as the no-arg
    // constructor. Only the list reference is copied, so both objects see the same NeighborCell
    // objects and any change made to the list.
    public CellularData4G(CellularData4G source) {
        if (source != null) {
            rsrp = source.rsrp;
            rsrq = source.rsrq;
            sinr = source.sinr;
            tac = source.tac;
            enbId = source.enbId;
            sectorId = source.sectorId;
            pci = source.pci;
            earfcn = source.earfcn;
            level = source.level;
            bandNum = source.bandNum;
            neighborCellList = source.neighborCellList;
        }
    }

    public CellularData4G() {
    }

    @Override
    public String toString() {
        // neighborCellList prints through the List's toString, which shows each NeighborCell's
        // toString inside brackets, or "null" when the list is absent.
        StringBuffer sb = new StringBuffer();
        sb.append("CellularData4G{");
        sb.append("rsrp=").append(rsrp);
        sb.append(", rsrq=").append(rsrq);
        sb.append(", sinr=").append(sinr);
        sb.append(", tac=").append(tac);
        sb.append(", enbId=").append(enbId);
        sb.append(", sectorId=").append(sectorId);
        sb.append(", pci=").append(pci);
        sb.append(", earfcn=").append(earfcn);
        sb.append(", level=").append(level);
        sb.append(", bandNum=").append(bandNum);
        sb.append(", neighborCellList=").append(neighborCellList);
        sb.append('}');
        return sb.toString();
    }
}
