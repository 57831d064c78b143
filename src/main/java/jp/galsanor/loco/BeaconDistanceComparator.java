/*
 * Orders beacons by ascending estimated distance, so sorting a list with it puts the nearest
 * beacon first; equal distances compare as 0.
 */
package jp.galsanor.loco;

import java.util.Comparator;

import org.altbeacon.beacon.Beacon;

public final class BeaconDistanceComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        Double lhsDist = ((Beacon) lhs).getDistance();
        Double rhsDist = ((Beacon) rhs).getDistance();
        if(lhsDist > rhsDist){
            return 1;
        }
        else if(lhsDist.equals(rhsDist)){
            return 0;
        }
        else{
            return -1;

        }

    }
}
