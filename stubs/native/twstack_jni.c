/*
 * Stand-in for the panel's native library TWStack-jni (the TabletWeb client stack and Netfind).
 * It is not the real stack: every native method of TWStack and Netfind is handed, with the same
 * name and signature, to the Java stand-in classes standin.TWStackJni and standin.NetfindJni in
 * stubs/java, which hold the in-process controller described in stubs/controller.properties.
 * FindClass runs inside a native method of TWStack or Netfind, so it finds the stand-in classes
 * through the class loader that loaded the app.
 */
#include <jni.h>

#define STACK "standin/TWStackJni"
#define NETFIND "standin/NetfindJni"

static jclass find(JNIEnv *env, const char *cls, const char *name, const char *sig, jmethodID *m)
{
    jclass c = (*env)->FindClass(env, cls);
    *m = c ? (*env)->GetStaticMethodID(env, c, name, sig) : NULL;
    return *m ? c : NULL;
}

#define FWD(cls, Kind, ret, name, sig, ...) { jmethodID m; jclass c = find(env, cls, #name, sig, &m); \
    return c ? (*env)->CallStatic##Kind##Method(env, c, m, ##__VA_ARGS__) : (ret)0; }
#define FWDV(cls, name, sig, ...) { jmethodID m; jclass c = find(env, cls, #name, sig, &m); \
    if (c) (*env)->CallStaticVoidMethod(env, c, m, ##__VA_ARGS__); }

#define T(name) JNIEXPORT JNICALL Java_com_bravivel_rtipanel_TWStack_##name
#define N(name) JNIEXPORT JNICALL Java_com_bravivel_rtipanel_Netfind_##name
#define E JNIEnv *env, jclass self

jboolean T(TWStackJniInitialize)(E, jint type, jboolean svc, jint len) FWD(STACK, Boolean, jboolean, TWStackJniInitialize, "(IZI)Z", type, svc, len)
jboolean T(TWStackJniUninitialize)(E) FWD(STACK, Boolean, jboolean, TWStackJniUninitialize, "()Z")
jboolean T(TWStackJniTwTunnelConnectNow)(E) FWD(STACK, Boolean, jboolean, TWStackJniTwTunnelConnectNow, "()Z")
jboolean T(TWStackJniTwTunnelCloseNow)(E) FWD(STACK, Boolean, jboolean, TWStackJniTwTunnelCloseNow, "()Z")
jbyteArray T(TWStackJniCreateSHA1)(E, jstring key) FWD(STACK, Object, jbyteArray, TWStackJniCreateSHA1, "(Ljava/lang/String;)[B", key)
void T(TWStackJniSetAddresses)(E, jstring addr, jint port, jboolean lan) FWDV(STACK, TWStackJniSetAddresses, "(Ljava/lang/String;IZ)V", addr, port, lan)
jboolean T(TWStackJniSetDBEntryAsBool)(E, jint id, jboolean v) FWD(STACK, Boolean, jboolean, TWStackJniSetDBEntryAsBool, "(IZ)Z", id, v)
jboolean T(TWStackJniSetDBEntryAsInt)(E, jint id, jint v) FWD(STACK, Boolean, jboolean, TWStackJniSetDBEntryAsInt, "(II)Z", id, v)
jboolean T(TWStackJniSetDBEntryAsString)(E, jint id, jstring v) FWD(STACK, Boolean, jboolean, TWStackJniSetDBEntryAsString, "(ILjava/lang/String;)Z", id, v)
void T(TWStackJniSetServerData)(E, jbyteArray key, jbyteArray rnd) FWDV(STACK, TWStackJniSetServerData, "([B[B)V", key, rnd)
void T(TWStackJniSetClientData)(E, jbyteArray key, jbyteArray devId, jbyteArray cid, jint addr, jbyteArray epid) FWDV(STACK, TWStackJniSetClientData, "([B[B[BI[B)V", key, devId, cid, addr, epid)
jint T(TWStackJniGetDeviceHeight)(E, jstring name) FWD(STACK, Int, jint, TWStackJniGetDeviceHeight, "(Ljava/lang/String;)I", name)
jint T(TWStackJniGetDeviceWidth)(E, jstring name) FWD(STACK, Int, jint, TWStackJniGetDeviceWidth, "(Ljava/lang/String;)I", name)
void T(TWStackJniEnableEthXport)(E) FWDV(STACK, TWStackJniEnableEthXport, "()V")
void T(TWStackJniDisableEthXport)(E) FWDV(STACK, TWStackJniDisableEthXport, "()V")
void T(TWStackJniEthTCPxSetRTIAddress)(E, jint addr) FWDV(STACK, TWStackJniEthTCPxSetRTIAddress, "(I)V", addr)
void T(TWStackJniEnableLANDiscovery)(E) FWDV(STACK, TWStackJniEnableLANDiscovery, "()V")
void T(TWStackJniDisableLANDiscovery)(E) FWDV(STACK, TWStackJniDisableLANDiscovery, "()V")
void T(TWStackJniSendLANDiscoveryBroadcast)(E) FWDV(STACK, TWStackJniSendLANDiscoveryBroadcast, "()V")
jboolean T(TWStackJniTwTunnelIsAuthenticating)(E) FWD(STACK, Boolean, jboolean, TWStackJniTwTunnelIsAuthenticating, "()Z")
jboolean T(TWStackJniEnableStack)(E, jboolean on) FWD(STACK, Boolean, jboolean, TWStackJniEnableStack, "(Z)Z", on)
jint T(TWStackJniTwTunnelGetState)(E) FWD(STACK, Int, jint, TWStackJniTwTunnelGetState, "()I")
jstring T(TWStackJniTwTunnelGetAddressInUseAddress)(E) FWD(STACK, Object, jstring, TWStackJniTwTunnelGetAddressInUseAddress, "()Ljava/lang/String;")
jboolean T(TWStackJniGetDBEntryAsBool)(E, jint id) FWD(STACK, Boolean, jboolean, TWStackJniGetDBEntryAsBool, "(I)Z", id)
jint T(TWStackJniGetDBEntryAsInt)(E, jint id) FWD(STACK, Int, jint, TWStackJniGetDBEntryAsInt, "(I)I", id)
jstring T(TWStackJniGetDBEntryAsString)(E, jint id) FWD(STACK, Object, jstring, TWStackJniGetDBEntryAsString, "(I)Ljava/lang/String;", id)
jstring T(TWStackJniGetDBEntryAsURL)(E, jint id) FWD(STACK, Object, jstring, TWStackJniGetDBEntryAsURL, "(I)Ljava/lang/String;", id)
void T(TWStackJniClientSetWindow)(E, jint id, jint base, jint size) FWDV(STACK, TWStackJniClientSetWindow, "(III)V", id, base, size)
jboolean T(TWStackJniSetSustain)(E, jboolean on) FWD(STACK, Boolean, jboolean, TWStackJniSetSustain, "(Z)Z", on)
jboolean T(TWStackJniSendTriggerCode)(E, jint code, jint value) FWD(STACK, Boolean, jboolean, TWStackJniSendTriggerCode, "(II)Z", code, value)
void T(TWStackJniClearPassword)(E) FWDV(STACK, TWStackJniClearPassword, "()V")
jboolean T(TWStackJniSendDriverCommand)(E, jint driver, jint ordinal, jint processor, jboolean sync, jobjectArray params)
    FWD(STACK, Boolean, jboolean, TWStackJniSendDriverCommand, "(IIIZ[Ljava/lang/Object;)Z", driver, ordinal, processor, sync, params)
void T(TWStackJniAddSubscriptions)(E, jint n, jintArray ids, jintArray addrs) FWDV(STACK, TWStackJniAddSubscriptions, "(I[I[I)V", n, ids, addrs)
void T(TWStackJniAddListSubscriptions)(E, jint n, jintArray ids, jintArray addrs) FWDV(STACK, TWStackJniAddListSubscriptions, "(I[I[I)V", n, ids, addrs)
jint T(TWStackJniTwSvDbGetItemType)(E, jint id) FWD(STACK, Int, jint, TWStackJniTwSvDbGetItemType, "(I)I", id)
jstring T(TWStackJniGetItemListText)(E, jint id, jint index) FWD(STACK, Object, jstring, TWStackJniGetItemListText, "(II)Ljava/lang/String;", id, index)
jint T(TWStackJniGetItemListCount)(E, jint id) FWD(STACK, Int, jint, TWStackJniGetItemListCount, "(I)I", id)
jboolean T(TWStackJniTwSvClientUnsubscribe)(E) FWD(STACK, Boolean, jboolean, TWStackJniTwSvClientUnsubscribe, "()Z")
jboolean T(TWStackJniTwFileProxyGetFileMeta)(E) FWD(STACK, Boolean, jboolean, TWStackJniTwFileProxyGetFileMeta, "()Z")
jint T(TWStackJniTwFileProxyGetFile)(E, jstring name) FWD(STACK, Int, jint, TWStackJniTwFileProxyGetFile, "(Ljava/lang/String;)I", name)
jboolean T(TWStackJniTwFileProxyCancelAll)(E) FWD(STACK, Boolean, jboolean, TWStackJniTwFileProxyCancelAll, "()Z")
jboolean T(TWStackJniTwFileProxyIsInProgress)(E) FWD(STACK, Boolean, jboolean, TWStackJniTwFileProxyIsInProgress, "()Z")
jbyteArray T(TWStackJniEncryptPassword)(E, jstring text) FWD(STACK, Object, jbyteArray, TWStackJniEncryptPassword, "(Ljava/lang/String;)[B", text)
void T(TWStackJniEnterEncryptedPassword)(E, jbyteArray pw) FWDV(STACK, TWStackJniEnterEncryptedPassword, "([B)V", pw)
void T(TWStackJniEnterDevice)(E, jstring dev) FWDV(STACK, TWStackJniEnterDevice, "(Ljava/lang/String;)V", dev)

jboolean N(NetfindJniInitialize)(E, jint type, jboolean sec) FWD(NETFIND, Boolean, jboolean, NetfindJniInitialize, "(IZ)Z", type, sec)
jboolean N(NetfindJniSendResponse)(E, jstring resp) FWD(NETFIND, Boolean, jboolean, NetfindJniSendResponse, "(Ljava/lang/String;)Z", resp)
jboolean N(NetfindJniSetDeviceInfo)(E, jint code, jint major, jint minor, jstring model, jstring name, jstring assets)
    FWD(NETFIND, Boolean, jboolean, NetfindJniSetDeviceInfo, "(IIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", code, major, minor, model, name, assets)
jboolean N(NetfindJniSetDeviceLocation)(E, jstring loc) FWD(NETFIND, Boolean, jboolean, NetfindJniSetDeviceLocation, "(Ljava/lang/String;)Z", loc)
jboolean N(NetfindJniUninitialize)(E) FWD(NETFIND, Boolean, jboolean, NetfindJniUninitialize, "()Z")
