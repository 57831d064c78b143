/*
 * Holds one 5G cell reading: six signal values split into ss and csi groups, cell identifiers, a
 * channel number, a level and a neighbor list. nci is the only long field; the rest are int.
 * Copying and printing are its only behavior, with no range checks on any value.
 */
package com.lanretix.android.klop2.common.areaqualityinfo.data;

import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess", "SpellCheckingInspection"})
public class CellularData5G {
    public int ssRsrp;
    public int ssRsrq;
    public int ssSinr;
    public int csiRsrp;
    public int csiRsrq;
    public int csiSinr;
    public long nci;
    public int pci;
    public int nrarfcn;
    public int tac;
    public int level;
    public List<NeighborCell> neighborCellList;

    // Carries both ss and csi measurements for each neighbor, unlike the 4G NeighborCell, which
    // has a single rsrp and rsrq pair.
    public static class NeighborCell {
        public boolean isRegistered;
        public int pci;
        public int csiRsrp;
        public int csiRsrq;
        public int ssRsrp;
        public int ssRsrq;

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("NeighborCell{");
            sb.append("isRegistered=").append(isRegistered);
            sb.append(", pci=").append(pci);
            sb.append(", csiRsrp=").append(csiRsrp);
            sb.append(", csiRsrq=").append(csiRsrq);
            sb.append(", ssRsrp=").append(ssRsrp);
            sb.append(", ssRsrq=").append(ssRsrq);
            sb.append('}');
            return sb.toString();
        }
    }

    // A null source leaves all numbers at 0 and the list null. neighborCellList is shared rather
    // than rebuilt, so a change made through one object's list shows in the copy.
    public CellularData5G(CellularData5G source) {
        if (source != null) {
            ssRsrp = source.ssRsrp;
            ssRsrq = source.ssRsrq;
            ssSinr = source.ssSinr;
            csiRsrp = source.csiRsrp;
            csiRsrq = source.csiRsrq;
            csiSinr = source.csiSinr;
            nci = source.nci;
            pci = source.pci;
            nrarfcn = source.nrarfcn;
            tac = source.tac;
            level = source.level;
            neighborCellList = source.neighborCellList;
        }
    }

    public CellularData5G() {
    }

    @Override
    public String toString() {
        // Fields print in declaration order; a null neighbor list prints as "null".
        StringBuffer sb = new StringBuffer();
        sb.append("CellularData5G{");
        sb.append("ssRsrp=").append(ssRsrp);
        sb.append(", ssRsrq=").append(ssRsrq);
        sb.append(", ssSinr=").append(ssSinr);
        sb.append(", csiRsrp=").append(csiRsrp);
        sb.append(", csiRsrq=").append(csiRsrq);
        sb.append(", csiSinr=").append(csiSinr);
        sb.append(", nci=").append(nci);
        sb.append(", pci=").append(pci);
        sb.append(", nrarfcn=").append(nrarfcn);
        sb.append(", tac=").append(tac);
        sb.append(", level=").append(level);
        sb.append(", neighborCellList=").append(neighborCellList);
        sb.append('}');
        return sb.toString();
    }
}
