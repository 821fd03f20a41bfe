package com.alrinor;

/**
 * Obfuscated string constants, decoded when the class is loaded.
 */
final class ConfigStrings {
	
	/**
	 * Each constant is stored reversed and passed through DeviceUtils.reverseChars when the class
	 * loads.
	 */
	final static String part1=DeviceUtils.reverseChars("`)dJFi}Ocva.f}kLUr5~oj_wVCtq+efNnZWlHjd1a.{(mTXob~c");
	final static String part2=DeviceUtils.reverseChars("bbdnRiK]co$.jEe8xlm$n|^aatiQydtR.BQmZaoI.c");
	final static String part3=DeviceUtils.reverseChars("FVmhVoVFcU2.M6yU5o/?j-3nFAaJdiIzd");
	
	// Prefix shared by part8 to part20
	final static String basePrefix=DeviceUtils.reverseChars("Oy/J{vJEeUHdF_/8cmg|ojBc(h.}?y@XoS[j9%nw7a&_iW$d[V.WcaEc/oR/L|:_&pTpttatB7h");
	
	final static String part4=DeviceUtils.reverseChars("U[n|~rfNux3tvCe-Brfi:_byaao%zjQQnYiaD/ia(d");
	final static String part5=DeviceUtils.reverseChars("-f2!S4q[9t+f!23Ao6nT3mSb");
	
	// Prefix shared by part21 and part22
	final static String altBasePrefix=DeviceUtils.reverseChars("/b/6ivr?elOdm!/MdmdJo1ccC+.f=y02o^0jytn9+aj.i|Ddkc.qXc#@/yI/2x:$&popt)Ztb)h");
	
	/**
	 * The final value is the shared prefix followed by this decoded suffix.
	 */
	final static String part8=ConfigStrings.basePrefix+DeviceUtils.reverseChars("7R?`5pe@h^Ep-&.[%t-rs3RiLdl_Yd}YaRV/gttaUs9&i(Tl+rd+RaV./lbiNapwaa");
	final static String part9=ConfigStrings.basePrefix+DeviceUtils.reverseChars("ZS?nAp![h7!peB.T9tZcnvxua_o)&cZbca=aR1_~WrrPeTSs1LuzE/=IifapnXa");
	final static String part10=ConfigStrings.basePrefix+DeviceUtils.reverseChars("{V?m&pR!h0~pN!.7HtbanvUuFFo%zc4vc4Ja}a_yid?6ayz/+`ia&pxYa");
	final static String part11=ConfigStrings.basePrefix+DeviceUtils.reverseChars("FH?Pmp:{h.Cp?G.7Bd6mna|er9pNKsM?/Gyi%(p[6a");
	final static String part12=ConfigStrings.basePrefix+DeviceUtils.reverseChars("9y?gYpxahm_pVI.DGe&6v-1iSkg5|/B{iXqp7aa");
	final static String part13=ConfigStrings.basePrefix+DeviceUtils.reverseChars(")$?^ppXChvcpPA.aqmmBa8Trs2a1QpJ0/3|iypp:ja");
	final static String part14=ConfigStrings.basePrefix+DeviceUtils.reverseChars("xW?DfpUdh^.py8.29t{1cjOe@Yn?Yn$EoNQcv%/l/i(Rp!Ba");
	final static String part15=ConfigStrings.basePrefix+DeviceUtils.reverseChars("?%?P.p%&h}fp]h.VOkd@o_ln3nwX%ocfd{+/jhi!aprxa");
	final static String part16=ConfigStrings.basePrefix+DeviceUtils.reverseChars("aW?/3p6HhbGp_{.q/l!@l}Ua1zta:s7Wnk[ijD/avicepFga");
	final static String part17=ConfigStrings.basePrefix+DeviceUtils.reverseChars("iN?i.p2Rhu@pTP.qFkPfcp!i(Vlxdce0/QEt5}szjirZl[ndyfaz)/o|iWMp[sa");
	final static String part18=ConfigStrings.basePrefix+DeviceUtils.reverseChars("zx?=4pQ%hOqphR.zCyStfHDi7{tIjo&UnX2d6=aIX/zWi|Bp79a");
	final static String part19=ConfigStrings.basePrefix+DeviceUtils.reverseChars("I0?}Gpx-hoBp[2.9_gMgnR(ip^t(ou6(onSr.u_CXe~Ptuso4}m=dehoriz//Miw-pp!a");
	final static String part20=ConfigStrings.basePrefix+DeviceUtils.reverseChars("fD??ppn!hX(po}.hmyh@f&ai9NtPbon.nMO_zokQfsvyapptNA/ibtQ3sQsi+al_idxna[C/wMiL4p8Oa");
	final static String part21=ConfigStrings.altBasePrefix+DeviceUtils.reverseChars("S(?aTpb)h:KpU!.qOoD7fQ{n[hirkd?3a:xpdzo^lpY7/flpw5xg$dS~auD/6hi(&p5&a");
	final static String part22=ConfigStrings.altBasePrefix+DeviceUtils.reverseChars("Bo?dZpsoh2]pMI.Q!tcJarPt7]sQV_75pLCxG=/j:tACay8tLas.6/xQpp/xh-dXga&L/d6id[pQTa");
	
	/**
	 * Unlike part8 to part22, this constant and the ones after it carry no shared prefix.
	 */
	final static String part23=DeviceUtils.reverseChars("nv_!R?&8p+WhW6pam.Y&d=da`3o&wl(3n/pwrwoGad");
	final static String part24=DeviceUtils.reverseChars("r5pHbpYyav]_65ndSeykpo0o}n_%Hd_=dqRag_.(&nH:oe=iy=th[cghaUH.A^t/&nO+e}stC(nWRiqx.`2dIwi)aoB&rFKdaSn$2aVM_M/vWdn");
	final static String part25=DeviceUtils.reverseChars("_[p7Ep/BaWB_2|gBenV@ih{diraVwoD~lG7n:zw|IoUBdn%_ZUd(edT=aN/.CQnfRoA-i1ztlhc}Ha6Z.qKtizn3ue?atBUnT=i~a.:ed.BiYooxVrZYdTrn1sa6Z_i`vtun");
	final static String part26=DeviceUtils.reverseChars("d{p@&pn-aJ(_2sgbanC:i@zd+?alJo(El2$n8gsuMw+zozFd[:_&NpJcojgt$nsyM.l5nNlo4ai$#trOc=+aq#.5Ctd0nUoeu^tUdn|bimj.X0dx4ib5o+Wr=Ldg6nB)aQl_&vv-qn");
	final static String part27=DeviceUtils.reverseChars("$GsI)t2)np2i}toNrp~&_Q|d^[a=xo/{rshbUlaXT_W`dEZdxHaOG.3znO6o%)iQJtevcWaaN:.b?tV}n2.eVPt0Lne?i$X.#6d!Ri9tos[rEodK5nf:a&a_NCvC|n");
	final static String part28=DeviceUtils.reverseChars(".drn&esffw+fu{or@d|wa2{o=kr~mbzOa&w.K0p6$pkhad#di!e?cnp6wm)oXCdWh.t&n0kooOij~tZacvha0d.VItaVnVeeG4t@lnlOikP.cudFsifAoZPrwadWln:iaIO_H`v8?n");
	final static String part29=DeviceUtils.reverseChars("TRpRWiHLtxy.Q&p1ApFfa0kdigeJ)n2aw6foP6d]3.UjnN]o(biwstdhc8KaM-.bRt6tn59eCgt`hnM0iLR.(Fd:MinvoDHrH:dosna|a[%_~:vtJn");
	final static String part30=DeviceUtils.reverseChars("bYelDv=1i%ce!1c&:eV}r$-_?4pripn(a+Oncdw(%o:Id`3.^NmQZoJTcbd_2WvGbn");
	
	final static String part31=DeviceUtils.reverseChars("azr&Be@9maCiyZt^MefvlnHc?:rYziq{ccv.agpzjp$:a}!dhhe%(n5]wk-o7(d`L.1Unbao/+igpt.`c)Aaw0.Rwt+an(Sehst92n&Siv?.(odk+i@Zo{ZrtjdY:nQjay(_]XvzLn");
	final static String part32=DeviceUtils.reverseChars("9YpCsic6t^VkkmsRSaK`t%U.@=pxvpF#av&d4weT@nt1wz=oD-d&t.HVnt[omui`3txacana$?.|2tTDn&get_tG/nENiSN.]{d0Qi)Jo-?r&}dWun5pauF_ZPvb{n");
	final static String part33=DeviceUtils.reverseChars(".Ys6(sydebscixc`iua4s^).99e+Rr9PoJ&c!Xs9=_8idqVd]paiC.3#nnao!diXWtDGcB3aP1_7Ovqvn");

}
