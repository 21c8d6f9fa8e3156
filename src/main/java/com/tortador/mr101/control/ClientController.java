package com.tortador.mr101.control;

/**
 *
 * 控制相关操作接口
 */
public interface ClientController {

    /**
     * 修改控制指令
     * @param control 控制指令
     */
    void upData(String control);
}
