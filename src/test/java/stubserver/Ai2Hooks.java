package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Test hooks on the running server for the AI PPT, material and points tests: they change the
 * store the way a test needs (points given, a PPT build that fails, VIP) and read back what the app
 * did there.
 */
public final class Ai2Hooks {

    private Ai2Hooks() {
    }

    private static StubServer server() {
        return StubServer.running();
    }

    public static void addPoints(long uid, int points) {
        Store st = server().store();
        // Like the other store hooks, this reads or writes the store only while holding its
        // monitor.
        synchronized (st) {
            PayRoutes.addPoints(st, AccountRoutes.user(st, uid), points, 1, "测试赠送", null);
        }
    }

    public static int points(long uid) {
        Store st = server().store();
        synchronized (st) {
            return AccountRoutes.user(st, uid).sparkPoints;
        }
    }

    /** The PPT records of an account, oldest first, as "recordId:status". */
    public static List<String> pptRecords(long uid) {
        Store st = server().store();
        List<String> out = new ArrayList<>();
        synchronized (st) {
            for (PptRoutes.Record r : PptRoutes.records(st).values()) {
                if (r.uid == uid) {
                    out.add(r.recordId + ":" + r.status);
                }
            }
        }
        return out;
    }

    /** How often the app has asked for the status of a PPT record. */
    public static int pptStatusReads(String recordId) {
        Store st = server().store();
        synchronized (st) {
            // An unknown or dropped recordId makes get return null, and this line then throws a
            // NullPointerException.
            return PptRoutes.records(st).get(recordId).statusReads;
        }
    }

    /** A PPT record is gone from the server (its status requests are refused from now on). */
    public static void dropPpt(String recordId) {
        Store st = server().store();
        synchronized (st) {
            PptRoutes.records(st).remove(recordId);
        }
    }

    /** The account's PPTs stay building over the polls (until failed or dropped). */
    public static void holdBuilding(long uid) {
        // This goes into PptRoutes.heldBuilding rather than the store, so it is done without the
        // store's lock.
        PptRoutes.heldBuilding.add(uid);
    }

    /** The renderer fails: every PPT of the account still building ends as build_failed. */
    public static void failBuildingPpts(long uid) {
        Store st = server().store();
        synchronized (st) {
            for (PptRoutes.Record r : PptRoutes.records(st).values()) {
                // Only records still building change; finished ones keep their status.
                if (r.uid == uid && "building".equals(r.status)) {
                    r.status = "build_failed";
                }
            }
        }
    }

    /** Free uses of a counted feature (ppt_gen, material_article...) for accounts that are not VIP. */
    public static void setFreeUses(String type, int uses) {
        // This is keyed by feature type, not account, so it applies to every non-VIP account.
        SparkRoutes.FREE_USES.put(type, uses);
    }

    public static int personalMaterials(long uid) {
        Store st = server().store();
        int n = 0;
        synchronized (st) {
            for (FileRoutes.ImportedMaterial m : FileRoutes.materials(st).values()) {
                if (m.uid == uid) {
                    n++;
                }
            }
        }
        return n;
    }
}
