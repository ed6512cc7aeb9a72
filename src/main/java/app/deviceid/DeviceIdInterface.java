/*
 * A Binder client interface for a device-id service. asInterface returns the local implementation
 * when the binder lives in this process, and otherwise wraps the binder in a proxy. Each proxy
 * call writes the interface token into a fresh Parcel, makes a synchronous transact with a fixed
 * code, and reads back either a string or an int flag.
 */
package app.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeviceIdInterface extends IInterface {

    abstract class DeviceIdStub extends Binder implements DeviceIdInterface {
        public static DeviceIdInterface asInterface(IBinder iBinder) {
            IInterface result;
            if (iBinder == null) {
                return null;
            }
            // A binder in the same process returns its own implementation here, and that
            // implementation is then used directly, with no Parcel marshalling.
            IInterface localInterface = iBinder.queryLocalInterface("com.zui.deviceidservice.IDeviceidInterface");
            if (localInterface == null || !(localInterface instanceof DeviceIdInterface)) {
                result = new DeviceIdProxy(iBinder);
            } else {
                result = localInterface;
            }
            return (DeviceIdInterface) result;
        }

        public static class DeviceIdProxy implements DeviceIdInterface {
            public IBinder remote;

            public DeviceIdProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public String getDeviceId() throws RemoteException {
                Parcel parcel = Parcel.obtain();

                Parcel reply = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                    // Flag 0 makes the call block until the reply arrives. readException rethrows
                    // any exception the remote side reported.
                    remote.transact(1, parcel, reply, 0);
                    reply.readException();
                    return reply.readString();
                }finally {
                    // Both parcels go back to the pool whether the call succeeds or throws.
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isSupported() throws RemoteException {
                Parcel parcel = Parcel.obtain();

                Parcel reply = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                    remote.transact(3, parcel, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as supported.
                    return reply.readInt() != 0;
                }finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }
        }
    }

    String getDeviceId() throws RemoteException;

    boolean isSupported() throws RemoteException;
}
